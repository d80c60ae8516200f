package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.telnodex.taiqiu.unityToAndroid;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @After
    public void resetStatics() throws Exception {
        // These statics outlive a test, so cached prices and purchases left in the stub's owned
        // list would otherwise carry into the next test.
        unityToAndroid.str_getPayPrice.clear();
        owned().clear();
    }

    @Test
    public void launchSetsTheActivity() {
        UnityPlayerActivity activity = launch();
        assertSame(activity, UnityPlayerActivity.activity);
        assertSame(activity, unityToAndroid._Activity);
        // Launch ends with only the first ad's load report, because the stub's load answers on the
        // looper run inside launch.
        assertEquals(Collections.singletonList("ADSDK.onRewardVideoAdLoadSuc()"), unity());
    }

    @Test
    public void showPrivicePromptTellsUnityTheAge() {
        started();
        unityToAndroid.showPrivicePrompt();
        assertEquals(Arrays.asList("ADSDK.getHighGradeAccount()", "ADSDK.setMyAge(18)"), unity());
    }

    @Test
    public void shakePhoneVibrates100ms() {
        UnityPlayerActivity activity = started();
        unityToAndroid.ShakePhone();
        assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void askShopPriceSendsEachCataloguePriceInProductOrder() throws Exception {
        Properties catalogue = store("catalogue");
        // The product is missing only during the launch, and finally puts it back because the
        // static catalogue is shared with later tests.
        String lacking = (String) catalogue.remove("com.eightball.300");
        try {
            started();
        } finally {
            catalogue.setProperty("com.eightball.300", lacking);
        }
        // The price is still missing after the product is restored, so the test expects prices to
        // be read at launch; an unpriced product sends nothing, and the rest follow product order.
        unityToAndroid.AskShopPrice();
        assertEquals(Arrays.asList("ADSDK.ShopPriceChange($0.99)", "ADSDK.ShopPriceChange($4.99)",
                "ADSDK.ShopPriceChange($39.99)", "ADSDK.ShopPriceChange($79.99)", "ADSDK.ShopPriceChange($199.99)"), unity());
    }

    @Test
    public void showVideoRewardsThenLoadsTheNextASecondLater() {
        started();
        unityToAndroid.showVideo();
        // The stub's show calls back at once, so show, reward and close are all logged before any
        // looper run.
        assertEquals(Arrays.asList("ADSDK.onRewardVideoAdShow()", "ADSDK.onRewardVideoAdArrived()", "ADSDK.onRewardVideoAdClose()"),
                unity());
        // A second showVideo before the reload sends nothing; the reload's success appears only
        // after a second of looper time.
        unityToAndroid.showVideo();
        assertEquals(Collections.emptyList(), unity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList("ADSDK.onRewardVideoAdLoadSuc()"), unity());
    }

    @Test
    public void purchaseUnpaidOrUnsoldAnswersFalse() {
        UnityPlayerActivity activity = started();
        // The stub store never takes payment, so both purchases answer false whether or not the
        // product is sold.
        activity.starPurchaseFlow("com.eightball.60", "Shop", "OnBuy");
        activity.starPurchaseFlow("com.eightball.7", "Shop", "OnBuy");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Shop.OnBuy(false)", "Shop.OnBuy(false)"), unity());
    }

    @Test
    public void ownedPurchaseIsConsumedUnlessPending() throws Exception {
        UnityPlayerActivity activity = started();
        // Because the product is already owned, the stub answers ITEM_ALREADY_OWNED; a PURCHASED
        // purchase is then consumed, which answers true and empties owned.
        owned().add(purchase("com.eightball.60", "token60", Purchase.PurchaseState.PURCHASED));
        activity.starPurchaseFlow("com.eightball.60", "Shop", "OnBuy");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Shop.OnBuy(true)"), unity());
        assertEquals(0, owned().size());

        // A PENDING purchase is neither consumed nor counted as bought, so the answer is false and
        // the purchase stays owned.
        owned().add(purchase("com.eightball.600", "token600", Purchase.PurchaseState.PENDING));
        activity.starPurchaseFlow("com.eightball.600", "Shop", "OnBuy");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Shop.OnBuy(false)"), unity());
        assertEquals(1, owned().size());
    }

    // Starts the app from the manifest's launch intent and lets the main looper run.
    static UnityPlayerActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A package with no launcher activity would give a null intent and fail here.
        assertEquals(UnityPlayerActivity.class.getName(), intent.getComponent().getClassName());
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // Starts the app and forgets what Unity got at the start.
    static UnityPlayerActivity started() {
        UnityPlayerActivity activity = launch();
        unity();
        return activity;
    }

    // What Unity received since it was last asked, as object.method(message).
    static List<String> unity() {
        List<String> received = ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
        // Clearing after each read makes the next call return only newer messages; it drops every
        // tag's logs, not just Unity's.
        ShadowLog.clear();
        return received;
    }

    static Purchase purchase(String productId, String token, int state) throws Exception {
        // purchaseState is given as the stub's PurchaseState value, and the signature is left
        // empty.
        return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state + "}", "");
    }

    // The billing stand-in's store, which only tests reach into.
    @SuppressWarnings("unchecked")
    static <T> T store(String name) throws ReflectiveOperationException {
        // The store's fields are package-private in another package, so reflection reaches them;
        // the live object is returned, so changes made through it change the store.
        Field field = BillingClient.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    static List<Purchase> owned() throws ReflectiveOperationException {
        return store("owned");
    }
}
