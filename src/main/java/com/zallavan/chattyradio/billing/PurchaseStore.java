/*
 * Persists purchase lists and subscription-detail lists as Gson JSON strings under two keys in one
 * private SharedPreferences file, and reads them back. Each save replaces the previous value under
 * its key. Loads parse the stored string as a JSON array and rebuild each element with Gson.
 */
package com.zallavan.chattyradio.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PurchaseStore {

    public static void savePurchases(Context context, List<Purchase> purchaseList) {

        String jsonString = new Gson().toJson(purchaseList);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        SharedPreferences.Editor editor = context.getSharedPreferences("BillingSharedPreference", Context.MODE_PRIVATE).edit();
        editor.putString("KEY_PURCHASES", jsonString);
        editor.apply();
    }

    public static void saveSkuDetails(Context context, List<SkuDetails> skuDetailsList) {

        String jsonString = new Gson().toJson(skuDetailsList);
        SharedPreferences.Editor editor = context.getSharedPreferences("BillingSharedPreference", Context.MODE_PRIVATE).edit();
        editor.putString("KEY_SKU_DETAILS", jsonString);
        editor.apply();
    }

    /**
     * Returns an empty list when nothing was saved or the text does not parse. An exception
     * partway through keeps the elements read before it.
     */
    public static List<Purchase> loadPurchases(Context context) {

        List<Purchase> purchases = new ArrayList<>();
        try {
            String purchaseString = context.getSharedPreferences("BillingSharedPreference", Context.MODE_PRIVATE).getString("KEY_PURCHASES", "");

            Gson gson = new Gson();

            JSONArray array = new JSONArray(purchaseString);
            for (int i = 0; i < array.length(); i++) {
                purchases.add(gson.fromJson(array.getJSONObject(i).toString(), Purchase.class));
            }

        } catch (Exception e) { /* Ignore */ }
        return purchases;
    }

    public static List<SkuDetails> loadSkuDetails(Context context) {

        List<SkuDetails> skuDetailsList = new ArrayList<>();
        try {
            String skuDetailsString = context.getSharedPreferences("BillingSharedPreference", Context.MODE_PRIVATE).getString("KEY_SKU_DETAILS", "");

            Gson gson = new Gson();

            JSONArray array = new JSONArray(skuDetailsString);
            for (int i = 0; i < array.length(); i++) {
                skuDetailsList.add(gson.fromJson(array.getJSONObject(i).toString(), SkuDetails.class));
            }

        } catch (Exception e) { /* Ignore */ }
        return skuDetailsList;
    }

    /**
     * True as soon as one stored purchase is PURCHASED; missing or unparsable data gives false. It
     * reads the last saved snapshot, not live billing state.
     */
    public static boolean hasActivePurchase(Context context) {

        try {
            String purchaseString = context.getSharedPreferences("BillingSharedPreference", Context.MODE_PRIVATE).getString("KEY_PURCHASES", "");

            Gson gson = new Gson();

            JSONArray array = new JSONArray(purchaseString);
            for (int i = 0; i < array.length(); i++) {
                if (gson.fromJson(array.getJSONObject(i).toString(), Purchase.class).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    return true;
                }
            }

        } catch (Exception e) { /* Ignore */ }
        return false;
    }
}
