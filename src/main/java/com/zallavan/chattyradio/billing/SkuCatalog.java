/*
 * Holds fixed product ID lists. INAPP returns the two one-time IDs, and any other type, including
 * SUBS, returns the three subscription IDs that the upgrade sheet matches by name.
 */
package com.zallavan.chattyradio.billing;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;
import java.util.List;

public final class SkuCatalog {

    private static final String skus[] = new String[] {
            "gas",
            "premium"
    };

    private static final String subscriptionSkus[] = new String[] {
            "SKU_PREMIUM_LIVE_1",
            "SKU_PREMIUM_LIVE_6",
            "SKU_PREMIUM_LIVE_12"
    };

    public static List<String> getSkus(@BillingClient.SkuType String type) {
        if (type.equals(BillingClient.SkuType.INAPP)) {
            return Arrays.asList(skus);
        } else {
            return Arrays.asList(subscriptionSkus);
        }
    }
}
