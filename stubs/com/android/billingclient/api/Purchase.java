// Stand-in for Google Play Billing's Purchase: the store keeps only paid purchases.
package com.android.billingclient.api;

import org.json.JSONObject;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final JSONObject json;

    Purchase(JSONObject json) {
        this.json = json;
    }

    public int getPurchaseState() {
        // Fixed here, whereas the library's purchases can also be PENDING.
        return PurchaseState.PURCHASED;
    }

    public String getOriginalJson() {
        return json.toString();
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }
}
