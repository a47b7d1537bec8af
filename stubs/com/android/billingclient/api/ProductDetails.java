// Stand-in for Google Play Billing's ProductDetails.
package com.android.billingclient.api;

/**
 * Has no getters such as getProductId, unlike the library class.
 */
public class ProductDetails {
    final String productId;
    final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
