/*
 * Runs in-app purchases of a fixed set of products through the Play Billing Library and reports
 * each outcome to a Unity game object via UnitySendMessage. The constructor connects at once. On
 * success the product details are fetched and kept for the purchase flow, and their display prices
 * are copied into unityToAndroid.str_getPayPrice by the index of each id in productIds.
 * starPurchaseFlow records the Unity target and product, then opens the billing screen. The result
 * arrives in purchasesUpdatedListener, which hands paid purchases to handlePurchase to be
 * consumed. Unity gets "true" when a purchase is consumed, "false" on cancel or failure, and an
 * empty string when no matching owned purchase is found.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.telnodex.taiqiu.unityToAndroid;

import java.util.ArrayList;
import java.util.List;

public class BillingClientManager {

    private BillingClient billingClient;
    Activity activity;
    private String TAG = "BillingClientUtil";
    private boolean isConnection=false;
    /**
     * Budget for reconnect attempts after the service disconnects. Nothing resets it, so at most
     * three reconnects happen over the object's life.
     */
    private int tryRestartConnectionCount=3;
    /**
     * gameObject, callBack and productId are set by starPurchaseFlow and read later by the
     * asynchronous listeners. A purchase started before the last one finishes redirects the
     * pending result to the new target.
     */
    private String gameObject;
    private String callBack;
    private String productId;
    /**
     * Order matters: the price list in unityToAndroid.str_getPayPrice is indexed by position in
     * this array.
     */
    private String[] productIds = {"com.eightball.10","com.eightball.60","com.eightball.300","com.eightball.600","com.eightball.1280","com.eightball.3280"};
    /**
     * Null until the product details query answers; starPurchaseFlow refuses to start while it is
     * null or empty.
     */
    List<ProductDetails> productDetailsList;
    public BillingClientManager(Activity activity){
        // Initialize the billing client
        this.activity = activity;
        // Every purchase result, including those from flows started later in starPurchaseFlow,
        // comes back through the listener registered here.
        this.billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        startConnectionGoogle();
    }

    /**
     * Connects the billingClient and loads the product prices.
     */
    private void startConnectionGoogle(){
        // Pads the shared price list with one empty entry per product first, so the index-based
        // set calls below have a slot to write into. Products the query does not return keep the
        // empty string.
        for(int i=0;i<productIds.length;i++){
            unityToAndroid.str_getPayPrice.add("");
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.v(TAG,"billingClient\u8fde\u63a5\u6210\u529f"+billingResult.getResponseCode() + billingResult.getDebugMessage());
                Log.v(TAG,billingClient.isFeatureSupported("fff").toString());
                // isConnection becomes true only here, so a failed setup makes every later
                // starPurchaseFlow answer "false".
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // Connected: query the details of all products
                    isConnection = true;

                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    for(int i=0;i<productIds.length;i++){
                        productList.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productIds[i])
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
                    }
                    QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                // Stored whole so starPurchaseFlow can pick the ProductDetails
                                // object it needs to launch the flow.
                                BillingClientManager.this.productDetailsList = productDetailsList;
                                Log.v(TAG,""+billingResult.getResponseCode());
                                Log.v(TAG,""+productDetailsList.size() +"    "+productList.size());
                                for(int i=0;i<productDetailsList.size();i++){
                                    String id = productDetailsList.get(i).getProductId();
                                    Log.d(TAG, "\u521d\u59cb\u5316\u5546\u54c1\u5217\u8868"+id);
                                    String price = productDetailsList.get(i).toString();
                                    // Cuts the price out of the details' text form. The start
                                    // skips the 14 letters of formattedPrice plus three more
                                    // characters, and the end stops three characters before
                                    // offerIdToken, giving a string such as "$1.99".
                                    price = price.substring(price.indexOf("formattedPrice")+14+3,price.indexOf("offerIdToken")-3);//"$1.99"
                                    Log.d(TAG, "show Need"+price);
                                    // Matches by id rather than by list position, because the
                                    // query may return products in another order or leave some
                                    // out. For example, an id at productIds index 2 always writes
                                    // slot 2.
                                    for(int j=0;j<productIds.length;j++){
                                        if(id.equals(productIds[j])){
                                            unityToAndroid.str_getPayPrice.set(j,price);
                                        }
                                    }
                                }
                            }
                        });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.v(TAG,"billingClient\u8fde\u63a5\u5931\u8d25");
                // Connection lost: retry a limited number of times
                if(tryRestartConnectionCount>0){
                    startConnectionGoogle();
                    tryRestartConnectionCount--;
                }else{
                    Log.e(TAG,"Google \u591a\u6b21\u5c1d\u8bd5\u94fe\u63a5\u5931\u8d25");
                }
            }
        });
    }

    private PurchasesUpdatedListener purchasesUpdatedListener  = new PurchasesUpdatedListener() {
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.w("onPurchasesUpdated","\u8c03\u7814\u652f\u4ed8\u7ed3\u679c"+billingResult.getResponseCode()+billingResult.getDebugMessage());
            // The list can hold several purchases; each is consumed and reported separately, so
            // Unity may receive more than one message.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }else if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.USER_CANCELED){
                // User canceled
                    UnityPlayer.UnitySendMessage(gameObject, callBack, "false");
            }else {
                // Result not OK: look for an existing purchase of the requested product
                BillingClientManager.this.billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        Log.v("onPurchasesUpdated",billingResult.getResponseCode()+":"+billingResult.getResponseCode());
                        Log.v("onPurchasesUpdated",""+purchases.size());
                        // Reads productId from the purchase's raw JSON by serialising it with
                        // fastjson and parsing its originalJson field. Only a purchase of the
                        // product last passed to starPurchaseFlow is consumed, and the first match
                        // ends the search.
                        for (Purchase purchase : purchases) {
                            String jsonStr = JSON.toJSONString(purchase);
                            JSONObject purchaseJson = JSONObject.parseObject(jsonStr);
                            JSONObject originalJson = JSONObject.parseObject(purchaseJson.getString("originalJson"));
                            String productId = originalJson.getString("productId");
                            Log.e("onPurchasesUpdated", BillingClientManager.this.productId+"    "+productId + "    "+BillingClientManager.this.productId.equals(productId)+"    "+purchase.getPurchaseToken());
                            if(BillingClientManager.this.productId.equals(productId)){
                                BillingClientManager.this.handlePurchase(purchase);
                                return;
                            }
                        }

                        // No matching purchase found
                            UnityPlayer.UnitySendMessage(gameObject, callBack, "");
                    }
                });
            }
        }
    };

    // Called after a purchase is acknowledged
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

            Log.v("onAcknowledgePurchase",billingResult.getResponseCode()+":"+billingResult.getDebugMessage());

            // After an acknowledgement, re-reads the owned in-app purchases only to log them;
            // nothing is sent to Unity from here.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            Log.v("QueryPurchases",billingResult.getResponseCode()+":"+billingResult.getResponseCode());
                            Log.v("QueryPurchases",""+purchases.size());

                            for(int i=0;i<purchases.size();i++){
                                Log.v("QueryPurchases",purchases.get(i).toString());
                            }
                        }
                    }
            );
        }
    };
    /**
     * Consumes the purchase and reports the result to Unity.
     */
    void handlePurchase(Purchase purchase) {
        Log.v("handlePurchase","\u8d2d\u4e70\u7ed3\u679c:"+gameObject+","+callBack+","+purchase.getPurchaseToken());
        // A purchase that is not in the PURCHASED state is not consumed; it stops here and Unity
        // receives "false".
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // Not paid yet (e.g. pending): wait for the completed purchase update
            Log.v(TAG,"purchase state: "+purchase.getPurchaseState());
            UnityPlayer.UnitySendMessage(gameObject, callBack, "false");
            return;
        }
        // Consuming, rather than only acknowledging, clears ownership so the same product can be
        // bought again. The token identifies which purchase to consume.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Only a successful consume counts as a completed purchase for Unity; any other
                // response code reports "false".
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        Log.v(TAG,"\u8ba2\u5355\u8d2d\u4e70\u6210\u529f\uff1a"+purchaseToken);
                        UnityPlayer.UnitySendMessage(gameObject, callBack, "true");

                } else {
                        Log.v(TAG,"\u8ba2\u5355\u8d2d\u4e70\u5931\u8d25\uff1a"+billingResult.getResponseCode()+":"+billingResult.getDebugMessage());
                        UnityPlayer.UnitySendMessage(gameObject, callBack, "false");
                }
            }
        };

        // Asynchronous: the Unity message is sent from the listener above once Play answers.
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Starts the purchase flow for a product.
     */
    void starPurchaseFlow(String productId,String object,String callback){
        // Stored before any check, so the early "false" replies and the later listeners all target
        // the same caller.
        gameObject = object;
        callBack = callback;
        this.productId = productId;
        Log.e("******",productId + "     "+isConnection+"    "+(productDetailsList == null ? 0 : productDetailsList.size()));
        // Each guard answers "false" at once: when there is no connection, when no product details
        // are loaded yet, or when the id is not among the loaded details.
        if(!isConnection){
            UnityPlayer.UnitySendMessage(object, callback, "false");
            return ;
        }

        if(productDetailsList == null || productDetailsList.size()==0){
            UnityPlayer.UnitySendMessage(object, callback, "false");
            return ;
        }

        // Find the product
        ProductDetails productDetails = null;
        for(int i=0;i<productDetailsList.size();i++){
            if(productId.equals(productDetailsList.get(i).getProductId())){
                productDetails = productDetailsList.get(i);
                break;
            }
        }

        if(productDetails==null){
            UnityPlayer.UnitySendMessage(object, callback, "false");
            return ;
        }

        if(isConnection&&productDetailsList.size()>0){
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
            // Launch the billing flow
            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            // The result only says whether the billing screen could open; the purchase outcome
            // arrives later in purchasesUpdatedListener.
            Log.v(TAG,"\u8c03\u7528\u8d2d\u4e70\u7ed3\u679c\uff1a"+billingResult.getResponseCode()+":"+billingResult.getDebugMessage());
        }
    }
}
