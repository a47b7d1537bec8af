// Stand-in for Google Play Billing's PendingPurchasesParams: the stand-in store has no pending
// payments, so it keeps nothing.
package com.android.billingclient.api;

public class PendingPurchasesParams {
    private PendingPurchasesParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
