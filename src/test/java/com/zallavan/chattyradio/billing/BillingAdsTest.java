/*
 * Checks how stored purchases and the ads settings decide the ads of HomeActivity and what the
 * upgrade sheet shows. Each home() call saves an ads settings JSON, with the argument as the home
 * banner network and "mob" in every other slot, and then builds a new HomeActivity that sets
 * itself up from those settings. Purchases are written directly through PurchaseStore. Posting
 * NewPurchase or RefreshSettings on EventBus makes an open activity react, and the main looper is
 * idled before each check.
 */
package com.zallavan.chattyradio.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appnext.banners.BannerView;
import com.google.android.gms.ads.AdView;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.activities.HomeActivity;
import com.zallavan.chattyradio.ads.AdsHelper;
import com.zallavan.chattyradio.billing.event.NewPurchase;
import com.zallavan.chattyradio.billing.ui.UpgradeBottomSheet;
import com.zallavan.chattyradio.billing.ui.UpgradeDialogLauncher;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.models.event.RefreshSettings;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingAdsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private HomeActivity home(String homeBanner) {
        // Every home() call also saves an interstitialFrequency of 60, and
        // anInterstitialWaitsForTheFrequency relies on it.
        SettingsStore.saveAdsSettings(context, "{\"homeBannerNetwork\":\"" + homeBanner + "\",\"liveBannerNetwork\":\"mob\","
                + "\"interstitialNetwork\":\"mob\",\"homeNativeNetwork\":\"mob\",\"liveNativeNetwork\":\"mob\",\"interstitialFrequency\":60}");
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static List<Purchase> oneMonthPlan() throws Exception {
        // A single SKU_PREMIUM_LIVE_1 purchase, with the purchase JSON and signature given as
        // literal strings.
        return Collections.singletonList(new Purchase(
                "{\"productId\":\"SKU_PREMIUM_LIVE_1\",\"purchaseState\":0,\"purchaseTime\":0}", "signature"));
    }

    @Test
    public void upgradeSheetShowsTheThreePlansAndTheHeldPlansRow() throws Exception {
        HomeActivity home = home("mob");
        // The purchase is stored before the sheet opens so the sheet can mark the held plan;
        // idling commits the sheet's fragment transaction.
        PurchaseStore.savePurchases(home, oneMonthPlan());
        UpgradeDialogLauncher.show(home, home.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();

        View sheet = home.getSupportFragmentManager()
                .findFragmentByTag(UpgradeBottomSheet.class.getName()).getView();
        for (int row : new int[]{R.id.month_1_linear_layout, R.id.month_6_linear_layout, R.id.year_1_linear_layout}) {
            assertEquals(View.VISIBLE, sheet.findViewById(row).getVisibility());
        }
        // All three plan rows are shown, but the held one-month row reads Active and is disabled,
        // while the six-month row stays enabled.
        assertEquals("Active", ((TextView) sheet.findViewById(R.id.status_1_month_TextView)).getText().toString());
        assertFalse(sheet.findViewById(R.id.month_1_linear_layout).isEnabled());
        assertTrue(sheet.findViewById(R.id.month_6_linear_layout).isEnabled());
    }

    @Test
    public void onlyAStoredPurchaseHidesTheBannerAndSuppressesAds() throws Exception {
        HomeActivity home = home("mob");
        ViewGroup banner = home.findViewById(R.id.banner_framelayout);
        // With "mob" as the network, the banner frame's first child is an AdMob AdView.
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // The billing flow's purchase fails the signature check (empty key): nothing is stored.
        new BillingManager(home).onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), oneMonthPlan());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        PurchaseStore.savePurchases(home, oneMonthPlan());
        // A stored purchase alone is not checked; the NewPurchase event is what makes the open
        // activity hide its banner.
        EventBus.getDefault().post(new NewPurchase());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        // A HomeActivity built after the purchase was stored adds no banner view at all.
        assertEquals(0, ((ViewGroup) home("mob").findViewById(R.id.banner_framelayout)).getChildCount());
    }

    @Test
    public void theBannerAsksTheNetworkOfTheSettingsAndNactiveHidesIt() {
        HomeActivity home = home("appnext");
        ViewGroup banner = home.findViewById(R.id.banner_framelayout);
        // With "appnext", the same frame holds an Appnext BannerView.
        assertTrue(banner.getChildAt(0) instanceof BannerView);

        // The new activity built here is unused; this call only saves "nactive" as the home banner
        // network, and RefreshSettings then makes the first activity hide its banner.
        home("nactive");
        EventBus.getDefault().post(new RefreshSettings());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void anInterstitialWaitsForTheFrequency() {
        HomeActivity home = home("mob");
        // No interstitial shown yet: AdMob is asked (its stand-in answers the load on the main looper).
        AdsHelper.showInterstitial(home, home);
        // A non-idle main looper shows that the load posted work.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();

        SettingsStore.onInterstitialShown(home); // as a network records a shown interstitial
        // After a shown interstitial is recorded, a second call within the frequency of 60 posts
        // nothing, so the looper stays idle.
        AdsHelper.showInterstitial(home, home);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
