// Stand-in for Google Play Billing's ProductDetails: a product of the store's catalogue, its JSON in toString.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String json;

    ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        json = "{\"productId\":\"" + productId + "\",\"type\":\"" + BillingClient.ProductType.INAPP
                + "\",\"formattedPrice\":\"" + formattedPrice + "\",\"offerIdToken\":\"offer:" + productId + "\"}";
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + json + "'}";
    }
}
