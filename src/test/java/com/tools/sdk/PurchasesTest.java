/*
 * Drives the plug-in's billing calls and checks what reaches AndroidGooglePayCallBack: a
 * purchase's JSON on success, "fail" otherwise.
 */
package com.tools.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PurchasesTest extends UnityGame {
    private static final String PAY = "AndroidGooglePayCallBack";

    @Test
    public void initRestoresAnAcknowledgedNonConsumableBoughtByAnEarlierClient() throws Exception {
        BillingClient.testPurchasesPaid = true;
        sdk.AddNoConsume("remove_ads");
        sdk.Init("purchases");
        sdk.Pay("remove_ads");
        // Only the second Init is checked: it must resend the stored purchase, which is already
        // acknowledged, so no acknowledge step is printed.
        printed.reset();
        sdk.Init("purchases");

        List<String> restored = sent(PAY);
        assertEquals(1, restored.size());
        assertEquals("remove_ads", new JSONObject(restored.get(0)).getString("productId"));
        assertFalse(printed.toString().contains("Restore acknowledge"));
    }

    @Test
    public void unpaidPurchaseFails() {
        started("purchases");
        sdk.Pay("gems_10");
        assertEquals(List.of("fail"), sent(PAY));
    }

    @Test
    public void paidConsumableIsSentThenConsumed() throws Exception {
        BillingClient.testPurchasesPaid = true;
        started("purchases");
        sdk.Pay("gems_100");
        sdk.RestorePurchases("inapp");

        // gems_100 is sent once and then consumed, so RestorePurchases finds nothing owned and
        // answers "fail".
        List<String> sent = sent(PAY);
        assertEquals(2, sent.size());
        assertEquals("gems_100", new JSONObject(sent.get(0)).getString("productId"));
        assertEquals("fail", sent.get(1));
    }

    @Test
    public void invalidProductIdFails() {
        BillingClient.testPurchasesPaid = true;
        started("purchases");
        // Upper case and a space fail BillingClient's product-id pattern, so Pay fails even with
        // payment on.
        sdk.Pay("Coins 100");
        assertEquals(List.of("fail"), sent(PAY));
    }
}
