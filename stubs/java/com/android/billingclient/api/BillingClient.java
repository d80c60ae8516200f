// Stand-in for Google Play Billing: a store selling what billing-catalogue.properties on the class path lists; it takes no payment.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BillingClient {
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    // Product id to formatted price.
    static final Properties catalogue = new Properties();
    // The account's purchases: none at start, and only test code puts one here.
    static final List<Purchase> owned = new ArrayList<>();

    static {
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalogue.properties")) {
            catalogue.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * This returns the client itself and ignores the context, whereas Play Billing returns a
     * separate BillingClient.Builder.
     */
    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    /**
     * It always reports OK on the next looper turn, whereas Play Billing connects to the Play
     * Store service and can fail or disconnect.
     */
    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected")));
    }

    // The store supports no optional feature.
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature + " is not supported");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            String price = catalogue.getProperty(product.productId);
            if (price != null) {
                found.add(new ProductDetails(product.productId, price));
            }
        }
        main.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    // The buyer never pays: a product the account owns answers ITEM_ALREADY_OWNED, any other USER_CANCELED.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the first product is read, and no purchase screen opens, unlike Play Billing; the
        // answer comes to the listener with a null purchase list.
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        boolean isOwned = owned.stream().anyMatch(purchase -> purchase.productId().equals(productId));
        BillingResult answer = isOwned ? new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, productId + " is owned")
                : new BillingResult(BillingResponseCode.USER_CANCELED, "not paid");
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(answer, null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(owned);
        main.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        BillingResult answer = consumed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, params.purchaseToken + " is not owned");
        main.post(() -> listener.onConsumeResponse(answer, params.purchaseToken));
    }
}
