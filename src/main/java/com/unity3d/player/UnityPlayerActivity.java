/*
 * Bridges the Unity game and the Android billing and ad services. onCreate publishes this activity
 * through two static fields, builds the billing manager and starts the first rewarded-video load,
 * handing itself over as the callback. Unity's requests leave through showAD and starPurchaseFlow,
 * which only delegate. Every ad event returns as a UnitySendMessage to the ADSDK object, with the
 * event's name as the method and an empty message. onDestroy releases the ad manager before the
 * activity's own teardown.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import com.telnodex.taiqiu.unityToAndroid;

// The game's launcher activity: joins Unity's calls to billing and the rewarded videos.
public class UnityPlayerActivity extends Activity implements AdmobRewardManager.RewardVideoCallBack {
    /**
     * Set on every onCreate and not cleared in onDestroy, so it holds the most recently created
     * activity.
     */
    public static UnityPlayerActivity activity;
    private BillingClientManager billingClientManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both statics are set before the managers are built, so any code reached from the
        // constructor and the ad load below can already use them.
        activity = this;
        unityToAndroid._Activity = this;
        billingClientManager = new BillingClientManager(this);
        // This activity also serves as the RewardVideoCallBack, so the load's outcome and the
        // later ad events arrive in the methods below.
        AdmobRewardManager.getInstance().loadRewardVideoAd(this, this);
    }

    @Override
    protected void onDestroy() {
        AdmobRewardManager.getInstance().onDestroy();
        super.onDestroy();
    }

    // Unity asks to show the rewarded video
    public void showAD() {
        AdmobRewardManager.getInstance().showRewardVideoAd(this);
    }

    // Unity asks to buy a product; the result goes to object.callback as "true" or "false"
    public void starPurchaseFlow(String productId, String object, String callback) {
        billingClientManager.starPurchaseFlow(productId, object, callback);
    }

    @Override
    public void onRewardVideoAdLoadSuc() {
        UnityPlayer.UnitySendMessage("ADSDK", "onRewardVideoAdLoadSuc", "");
    }

    @Override
    public void onRewardVideoAdArrived() {
        UnityPlayer.UnitySendMessage("ADSDK", "onRewardVideoAdArrived", "");
    }

    @Override
    public void onRewardVideoAdLoadFailed() {
        UnityPlayer.UnitySendMessage("ADSDK", "onRewardVideoAdLoadFailed", "");
    }

    @Override
    public void onRewardVideoAdShow() {
        UnityPlayer.UnitySendMessage("ADSDK", "onRewardVideoAdShow", "");
    }

    @Override
    public void onRewardVideoAdError() {
        UnityPlayer.UnitySendMessage("ADSDK", "onRewardVideoAdError", "");
    }

    @Override
    public void onRewardVideoAdClick() {
        UnityPlayer.UnitySendMessage("ADSDK", "onRewardVideoAdClick", "");
    }

    @Override
    public void onRewardVideoAdClose() {
        UnityPlayer.UnitySendMessage("ADSDK", "onRewardVideoAdClose", "");
    }
}
