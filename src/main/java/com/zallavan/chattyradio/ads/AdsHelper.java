/*
 * Routes ad requests to AdMob, Appodeal or Appnext according to the networks named in the stored
 * ads settings, with separate choices for home and live banners, home and live natives, and
 * interstitials. Most methods first ask canShowAds and return early when it is true, which happens
 * for a null context, an active purchase or an active coupon; updateBanner instead hides the
 * banner container then. Appnext is only called on API level 23 or higher, and "equal" mixes
 * networks, falling back to Appodeal on older devices in most paths. Each method catches any
 * Throwable and only logs it, so ad failures never reach the caller.
 */
package com.zallavan.chattyradio.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.appnext.base.Appnext;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.ads.admob.MobAds;
import com.zallavan.chattyradio.ads.appnext.AppnextAdHelper;
import com.zallavan.chattyradio.ads.appodeal.AppodealAdHelper;
import com.zallavan.chattyradio.billing.PurchaseStore;
import com.zallavan.chattyradio.helpers.SettingsStore;

import java.util.List;

import timber.log.Timber;

public class AdsHelper {

    /**
     * A null network makes the switch throw; the catch logs it and no ad is added. Unknown
     * networks add nothing.
     */
    public static void addNativeAdToRecycler(Context context, Activity activity, List<Object> itemsList, RecyclerView.Adapter adapter, int position, String network) {
        try {
            // Unlike the other methods, the network here is passed in by the caller rather than
            // read from the settings.
            if (canShowAds(context, "addNativeAdToRecycle")) return;

            switch (network) {
                case "mob":
                    MobAds.addNativeAdToRecyclerView(context, itemsList, adapter, position);
                    break;

                case "appodeal":
                    AppodealAdHelper.addNativeAdToRecyclerView(context, activity, itemsList, adapter, position);
                    break;

                case "appnext":
                    if (Util.SDK_INT >= 23)
                        AppnextAdHelper.loadNativeAd(context, itemsList, adapter, position);
                    break;

                // With "equal", every network gets a request: AdMob and Appodeal are both given
                // the same position, and Appnext is given position + 4. For example, position 6
                // sends 6 to the first two and 10 to Appnext.
                case "equal":
                    MobAds.addNativeAdToRecyclerView(context, itemsList, adapter, position);

                    AppodealAdHelper.addNativeAdToRecyclerView(context, activity, itemsList, adapter, position);

                    if (Util.SDK_INT >= 23)
                        AppnextAdHelper.loadNativeAd(context, itemsList, adapter, position + 4);

                    break;
            }
        } catch (Throwable e) {
            Timber.d("Demo_test: ADS: addNativeAdToRecycle: error = %s", e.getMessage());
        }
    }

    public static void addNativeAdToView(Context context, Activity activity, int viewId) {
        try {
            if (canShowAds(context, "addNativeAdToView")) return;

            // Uses the live native network setting. A null setting makes the switch throw, which
            // is caught and logged, and no ad is added.
            String type = SettingsStore.getInstance(context).getAdsSettings().getLiveNativeNetwork();

            switch (type) {
                case "mob":
                    MobAds.addNativeAdToView(context, activity, viewId);
                    break;

                case "appodeal":
                    AppodealAdHelper.addNativeAdToView(context, activity, viewId);
                    break;

                case "appnext":
                    if (Util.SDK_INT >= 23)
                        AppnextAdHelper.loadVideoNativeAd(context, activity, viewId);
                    break;

                // Here "equal" picks a single network: Appnext on API 23 or higher, otherwise
                // Appodeal.
                case "equal":
                    if (Util.SDK_INT >= 23)
                        AppnextAdHelper.loadVideoNativeAd(context, activity, viewId);
                    else
                        AppodealAdHelper.addNativeAdToView(context, activity, viewId);

                    break;
            }
        } catch (Throwable e) {
            Timber.d("Demo_test: ADS: addNativeAdToView: error = %s", e.getMessage());
        }
    }

    /**
     * Returns true when ads must be suppressed, so callers treat true as "skip". The checks run in
     * order: null context, then an active purchase, then an active coupon. It returns false only
     * when all three fail, meaning ads may be shown.
     */
    public static boolean canShowAds(Context context, String source) {
        //check for empty context
        if(context == null) return true;

        // These lines only log. They read every network setting and both suppression conditions,
        // and the checks below read them again.
        Timber.d("Demo_test: ADS: %s: (Home_ban = %s), (Live_ban = %s), (All_int = %s), (Home_nat = %s), (Live_nat = %s)", source,
                SettingsStore.getInstance(context).getAdsSettings().getHomeBannerNetwork(),
                SettingsStore.getInstance(context).getAdsSettings().getLiveBannerNetwork(),
                SettingsStore.getInstance(context).getAdsSettings().getInterstitialNetwork(),
                SettingsStore.getInstance(context).getAdsSettings().getHomeNativeNetwork(),
                SettingsStore.getInstance(context).getAdsSettings().getLiveNativeNetwork());

        Timber.d("Demo_test: ADS: %s: isPremium = %s", source, PurchaseStore.hasActivePurchase(context));
        Timber.d("Demo_test: ADS: %s: isCoupon_active = %s", source, SettingsStore.getInstance(context).getCoupon().isActive());

        //check for premium
        if(PurchaseStore.hasActivePurchase(context)) return true;

        //check for coupon
        return SettingsStore.getInstance(context).getCoupon().isActive();
    }

    public static void loadInterstitial(Context context, Activity activity) {
        try {
            if (canShowAds(context, "loadInterstitial")) return;

            // A null interstitial network makes this switch throw. The catch logs it and nothing
            // is loaded.
            switch (SettingsStore.getInstance(context).getAdsSettings().getInterstitialNetwork()) {
                case "mob":
                    MobAds.loadInterstitial(context);
                    break;

                case "appodeal":
                    AppodealAdHelper.setupInterstitial(context, activity);
                    break;

                case "appnext":
                    if (Util.SDK_INT >= 23)
                        AppnextAdHelper.loadInterstitial(context);

                    break;

                // "equal" always preloads AdMob, plus Appnext on API 23 or higher or Appodeal
                // below. This way, whichever network showInterstitial picks has had a load
                // request.
                case "equal":
                    MobAds.loadInterstitial(context);

                    if (Util.SDK_INT >= 23)
                        AppnextAdHelper.loadInterstitial(context);
                    else
                        AppodealAdHelper.setupInterstitial(context, activity);

                    break;
            }
        } catch (Throwable e) {
            Timber.d("Demo_test: ADS: loadInterstitial: error = %s", e.getMessage());
        }
    }

    /**
     * Only Appodeal banners are set up again here; AdMob and Appnext banners are left alone. For
     * "equal", Appodeal is set up again only below API 23, which matches the network showBanner
     * chooses on those devices.
     */
    public static void resumeBanner(Context context, Activity activity, String screen) {
        try {
            if (canShowAds(context, "resumeBanner")) return;

            // A null screen or a null banner setting throws here and is caught, so nothing is
            // resumed.
            if ((screen.equals("ACTIVITY_HOME") && SettingsStore.getInstance(context).getAdsSettings().getHomeBannerNetwork().equals("appodeal")) ||
                    (screen.equals("ACTIVITY_LIVE") && SettingsStore.getInstance(context).getAdsSettings().getLiveBannerNetwork().equals("appodeal"))) {

                AppodealAdHelper.setupBanner(activity, screen);

            } else if ((screen.equals("ACTIVITY_HOME") && SettingsStore.getInstance(context).getAdsSettings().getHomeBannerNetwork().equals("equal")) ||
                    (screen.equals("ACTIVITY_LIVE") && SettingsStore.getInstance(context).getAdsSettings().getLiveBannerNetwork().equals("equal"))) {

                if (Util.SDK_INT < 23)
                    AppodealAdHelper.setupBanner(activity, screen);
            }
        } catch (Throwable e) {
            Timber.d("Demo_test: ADS: resumeBanner: error = %s", e.getMessage());
        }
    }

    /**
     * Does not check canShowAds, so the SDKs are initialised for premium and coupon users too.
     * Appnext is initialised only on API 23 or higher, the same bound every Appnext call in this
     * class uses.
     */
    public static void setupAds(Activity activity, Context context) {
        try {
            Timber.d("Demo_test: ADS: setupADS");

            /** INIT ADMOB */
            MobileAds.initialize(context);

            /** INIT APPNEXT */
            if (Util.SDK_INT >= 23) {
                Appnext.init(context);
            }

        } catch (Throwable e) {
            Timber.d("Demo_test: ADS: setupADS: error = %s", e.getMessage());
        }
    }

    /**
     * Only the AdMob path returns a view for the caller to place. The other networks are set up
     * through their helpers and this returns null. It also returns null when ads are suppressed or
     * an error is caught.
     */
    public static AdView showBanner(Context context, Activity activity, String screen) {
        try {
            if (canShowAds(context, "showBanner")) return null;

            // Each branch checks the screen against its own setting: "ACTIVITY_HOME" reads the
            // home banner network and "ACTIVITY_LIVE" the live one. Any other screen matches no
            // branch and gets null.
            if ((screen.equals("ACTIVITY_HOME") && SettingsStore.getInstance(context).getAdsSettings().getHomeBannerNetwork().equals("mob")) ||
                    (screen.equals("ACTIVITY_LIVE") && SettingsStore.getInstance(context).getAdsSettings().getLiveBannerNetwork().equals("mob"))) {
                return MobAds.showBanner(activity);

            } else if ((screen.equals("ACTIVITY_HOME") && SettingsStore.getInstance(context).getAdsSettings().getHomeBannerNetwork().equals("startapp")) ||
                    (screen.equals("ACTIVITY_LIVE") && SettingsStore.getInstance(context).getAdsSettings().getLiveBannerNetwork().equals("startapp"))) {
                // no ads included

            } else if ((screen.equals("ACTIVITY_HOME") && SettingsStore.getInstance(context).getAdsSettings().getHomeBannerNetwork().equals("appodeal")) ||
                    (screen.equals("ACTIVITY_LIVE") && SettingsStore.getInstance(context).getAdsSettings().getLiveBannerNetwork().equals("appodeal"))) {

                AppodealAdHelper.setupBanner(activity, screen);

            } else if ((screen.equals("ACTIVITY_HOME") && SettingsStore.getInstance(context).getAdsSettings().getHomeBannerNetwork().equals("appnext")) ||
                    (screen.equals("ACTIVITY_LIVE") && SettingsStore.getInstance(context).getAdsSettings().getLiveBannerNetwork().equals("appnext"))) {

                if (Util.SDK_INT >= 23) {
                    AppnextAdHelper.setupBanner(activity, screen);
                }

            } else if ((screen.equals("ACTIVITY_HOME") && SettingsStore.getInstance(context).getAdsSettings().getHomeBannerNetwork().equals("equal")) ||
                    (screen.equals("ACTIVITY_LIVE") && SettingsStore.getInstance(context).getAdsSettings().getLiveBannerNetwork().equals("equal"))) {

                if (Util.SDK_INT >= 23)
                    AppnextAdHelper.setupBanner(activity, screen);
                else
                    AppodealAdHelper.setupBanner(activity, screen);
            }

        } catch (Throwable e) {
            Timber.d("Demo_test: ADS: showBanner: error = %s", e.getMessage());
        }

        return null;
    }

    /**
     * Two gates apply: canShowAds first, then the store's shouldShowInterstitial check. Either one
     * can stop the show.
     */
    public static void showInterstitial(Context context, Activity activity) {
        try {
            if (canShowAds(context, "showInterstitial")) return;

            Timber.d("Demo_test: ADS: showInterstitial: showInterstial = %s", SettingsStore.shouldShowInterstitial(context));
            if(!SettingsStore.shouldShowInterstitial(context)) return;

            switch (SettingsStore.getInstance(context).getAdsSettings().getInterstitialNetwork()) {
                case "mob":
                    MobAds.showInterstitial(activity);
                    break;

                case "appodeal":
                    AppodealAdHelper.showInterstitial(activity);
                    break;

                // onInterstitialShown is recorded only when Appnext reports the ad was shown. The
                // AdMob and Appodeal paths in this method do not call it.
                case "appnext":
                    if (Util.SDK_INT >= 23) {
                        if(AppnextAdHelper.showInterstitial(context))
                            SettingsStore.onInterstitialShown(context);
                    }

                    break;

                // When isMobInterstitialTurn is true, AdMob shows and the method returns at once.
                // Otherwise Appnext shows on API 23 or higher, or Appodeal below.
                case "equal":
                    if (SettingsStore.isMobInterstitialTurn(context)) {
                        MobAds.showInterstitial(activity);
                        return;
                    }

                    if (Util.SDK_INT >= 23) {
                        if (AppnextAdHelper.showInterstitial(context))
                            SettingsStore.onInterstitialShown(context);
                    }
                    else
                        AppodealAdHelper.showInterstitial(activity);

                    break;
            }
        } catch (Throwable e) {
            Timber.d("Demo_test: ADS: showInterstitial: error = %s", e.getMessage());
        }
    }

    /**
     * Only ever hides the banner container and never makes it visible again. It hides it when ads
     * are suppressed or when the banner network for this screen is "nactive".
     */
    public static void updateBanner(Context context, Activity activity, String screen) {
        try {
            if (canShowAds(context, "updateBanner") ||
                    (screen.equals("ACTIVITY_HOME") && SettingsStore.getInstance(context).getAdsSettings().getHomeBannerNetwork().equals("nactive")) ||
                    (screen.equals("ACTIVITY_LIVE") && SettingsStore.getInstance(context).getAdsSettings().getLiveBannerNetwork().equals("nactive"))) {
                // If the activity has no view with this id, the next line throws. The catch logs
                // it and the layout stays as it was.
                View ad_banner_layout = activity.findViewById(R.id.banner_framelayout);

                ad_banner_layout.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            Timber.d("Demo_test: ADS: updateBanner: error = %s", e.getMessage());
        }
    }
}
