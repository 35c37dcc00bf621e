/*
 * Wraps a Play Billing client tied to one Activity. It connects, loads existing subscription
 * purchases and subscription product details, launches purchase flows, and saves what it learns
 * through PurchaseStore. Query results and purchase-flow callbacks both end in onPurchasesUpdated,
 * which hands each purchase to handlePurchase. Purchases that are PURCHASED and pass the signature
 * check are collected in the purchases list and acknowledged if needed; then the whole list is
 * saved and a NewPurchase event is posted. Calls that need the service go through
 * runWhenConnected, which reuses the connection or opens one first.
 */
package com.zallavan.chattyradio.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zallavan.chattyradio.analytics.AnalyticsLogger;
import com.zallavan.chattyradio.billing.event.NewPurchase;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BillingManager implements PurchasesUpdatedListener {

    private final Activity activity;
    private BillingClient billingClient;
    /**
     * Set true only when setup finishes with OK and cleared on disconnect; a failed setup leaves
     * it unchanged.
     */
    private boolean connected;
    /**
     * Verified purchases gathered since the last successful query. This whole list, not just the
     * latest update, is what gets saved.
     */
    private final List<Purchase> purchases = new ArrayList();

    public BillingManager(Activity activity) {

        Timber.d("Lana_test: Creating Billing client.");
        this.activity = activity;
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        Timber.d("Lana_test: Starting setup.");
        // Setup is asynchronous, and these queries run only if it reports OK. By then connected is
        // already true, so queryPurchases runs at once.
        connect(new Runnable() {
            @Override
            public void run() {
                Timber.d("Lana_test: Setup successful. Querying Purchases and Products.");
                queryPurchases();
                queryProducts();
            }
        });
    }

    /**
     * When not connected, the runnable waits for a new connection and runs only if that setup
     * returns OK. A call made while a setup is still pending starts another connect.
     */
    private void runWhenConnected(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            connect(runnable);
        }
    }

    /**
     * Purchases in any other state, such as PENDING, are neither stored nor acknowledged.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;

        // A purchase that fails verification is dropped before it reaches the list, analytics or
        // acknowledgement.
        if (!isSignatureValid(purchase.getOriginalJson(), purchase.getSignature())) {
            Timber.d("Lana_test: Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        } else {
            Timber.d("Lana_test: purchase: %s", purchase.getSkus());
        }

        Timber.d("Lana_test: Got a verified purchase: %s", purchase);

        // Appended without a duplicate check. handleQueryResult clears the list before a full
        // query so a refresh does not repeat entries.
        purchases.add(purchase);
        AnalyticsLogger.log(getContext(), "PURCHASE_INFO", purchase.getOriginalJson());

        // The acknowledgement result is only logged and sent to analytics, so a failed
        // acknowledgement is not retried here.
        if (!purchase.isAcknowledged()) {

            Timber.d("Lana_test: ! purchase.isAcknowledged()");

            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Timber.d("Lana_test: billingResult = %s", billingResult);
                    AnalyticsLogger.log(getContext(), "PURCHASE_ACKNOWLEDGE", billingResult.toString());
                }
            });
        } else {
            Timber.d("Lana_test: purchase.isAcknowledged()");
        }
    }

    /**
     * On a null client or a non-OK code it returns early, leaving the in-memory and stored lists
     * untouched.
     */
    private void handleQueryResult(Purchase.PurchasesResult result) {
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Timber.d("Lana_test: Billing client was null or result code (%s) was bad - quitting",
                    result.getResponseCode());
            return;
        }

        Timber.d("Lana_test: Query inventory was successful.");

        // Clearing makes a query a full replacement: after the call below, the saved list holds
        // only what this query returned.
        purchases.clear();

        // Routes queried purchases through the same filter, acknowledge, save and announce path as
        // newly bought ones.
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    private boolean isSignatureValid(String originalJson, String signature) {
        try {
            return SignatureVerifier.verifyPurchase("", originalJson, signature); //BASE64_PUBLIC_KEY
        } catch (IOException e) {
            Timber.d("Lana_test: Got an exception trying to validate a purchase: %s", e.getMessage());
            return false;
        }
    }

    /**
     * Synchronous check; any code other than OK is logged and treated as unsupported.
     */
    public boolean areSubscriptionsSupported2() {
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Timber.d("Lana_test: areSubscriptionsSupported() got an error response: %s", result.getResponseCode());
        }
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public Context getContext() {
        return activity;
    }

    public void launchPurchaseFlow(final SkuDetails skuDetails) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                Timber.d("Lana_test: Launching in-app purchase flow.");
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

                billingClient.launchBillingFlow(activity, purchaseParams);
            }
        });
    }

    /**
     * Unlike the other public calls, this does not go through runWhenConnected, so it needs the
     * connection to be up already.
     */
    public void queryProducts() {
        Timber.d("Lana_test: queryProducts:");
        final List<String> skuList = SkuCatalog.getSkus(BillingClient.SkuType.SUBS);
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // The whole list is saved on each pass, so the stored value equals
                        // skuDetailsList. An empty list never enters the loop and leaves the
                        // previously stored details in place.
                        PurchaseStore.saveSkuDetails(getContext(), skuDetailsList);
                        Timber.d("Lana_test: queryProducts: %s %s %s %s %s",
                                skuDetails.getSku(), skuDetails.getTitle(),
                                skuDetails.getDescription(), skuDetails.getSubscriptionPeriod(), skuDetails.getPrice());
                    }
                } else {
                    Timber.d("Lana_test: queryProducts: error %s", billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Queries only when subscriptions are supported, and passes the result on only when its code
     * is OK.
     */
    public void queryPurchases() {
        runWhenConnected(new Runnable() {
            @Override
            public void run()  {
                if (areSubscriptionsSupported2()) {
                    Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        handleQueryResult(result);
                    } else {
                        Timber.d("Lana_test: Got an error response trying to query subscription purchases");
                    }
                }
            }
        });
    }

    /**
     * Each call starts a new connection attempt. onConnected may be null, and it runs only on an
     * OK setup result.
     */
    public void connect(final Runnable onConnected) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Timber.d("Lana_test: Setup finished. Response code: %s", billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (onConnected != null) {
                        onConnected.run();
                    }
                }
            }
        });
    }

    /**
     * The parameter shadows the field. The loop walks this update's purchases, while the save
     * below uses this.purchases, the collected verified list.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
            // Runs even when the update list is null, so every OK result re-saves the current list
            // and posts an event.
            PurchaseStore.savePurchases(getContext(), this.purchases);
            EventBus.getDefault().post(new NewPurchase());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Timber.d("Lana_test: onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            // Cancels and other codes leave the stored purchases as they are and post no event.
            AnalyticsLogger.log(getContext(), "PURCHASE_CANCEL", "PURCHASE_CANCEL");
        } else {
            Timber.d("Lana_test: onPurchasesUpdated() got unknown resultCode: %s", billingResult.getResponseCode());
            AnalyticsLogger.log(getContext(), "PURCHASE_ERROR", billingResult.toString());
        }
    }
}
