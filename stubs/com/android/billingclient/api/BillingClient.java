// Stand-in for Google Play Billing's client and the Play Store's billing service behind it. The
// store keeps each owned purchase, as its JSON under its token, in the app's SharedPreferences
// until it is consumed. It answers unpaid: a purchase goes through only while a test's own call
// has set testPurchasesPaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    /** Off: every purchase ends unpaid (USER_CANCELED). Only tests set it. */
    public static boolean testPurchasesPaid = false;

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private final SharedPreferences store;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = context.getSharedPreferences("play-billing-store", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * This build() checks nothing, whereas the Play Billing library's build() throws without a
         * purchases listener or without pending-purchases support enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Connects at once, always reports OK, and never disconnects; the library connects
        // asynchronously and can fail or lose the service.
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            // Any id matching this pattern is found, and the answer comes synchronously; the
            // library returns only products configured for the app in Play Console.
            if (product.productId.matches("[a-z0-9][a-z0-9_.]*")) {
                found.add(new ProductDetails(product.productId, product.productType));
            } else {
                unfetched.add(new UnfetchedProduct(product.productId, BillingResponseCode.ITEM_UNAVAILABLE));
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found, unfetched));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        // The listener hears the outcome before this returns and no purchase screen is shown; in
        // the library the flow opens Play's purchase screen and the listener is called later.
        if (!testPurchasesPaid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
        } else if (find("productId", details.productId) != null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED,
                    details.productId + " is owned"), null);
        } else {
            JSONObject json = new JSONObject(Map.of("productId", details.productId,
                    "productType", details.productType, "purchaseToken", UUID.randomUUID().toString(),
                    "purchaseTime", System.currentTimeMillis(), "acknowledged", false));
            store.edit().putString(json.optString("purchaseToken"), json.toString()).apply();
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), List.of(new Purchase(json)));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = store.contains(params.purchaseToken);
        store.edit().remove(params.purchaseToken).apply();
        responseListener.onConsumeResponse(ownedResult(owned), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        JSONObject json = find("purchaseToken", params.purchaseToken);
        if (json != null) {
            try {
                store.edit().putString(params.purchaseToken, json.put("acknowledged", true).toString()).apply();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        responseListener.onAcknowledgePurchaseResponse(ownedResult(json != null));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (JSONObject json : owned()) {
            if (json.optString("productType").equals(params.productType)) {
                purchases.add(new Purchase(json));
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    private static BillingResult ownedResult(boolean owned) {
        return owned ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase");
    }

    private JSONObject find(String key, String value) {
        for (JSONObject json : owned()) {
            if (json.optString(key).equals(value)) {
                return json;
            }
        }
        return null;
    }

    private List<JSONObject> owned() {
        List<JSONObject> purchases = new ArrayList<>();
        try {
            for (Object json : store.getAll().values()) {
                purchases.add(new JSONObject((String) json));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return purchases;
    }
}
