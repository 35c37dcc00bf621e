/*
 * Static helpers around the Appnext SDK that all use one placement id. Banner and native calls
 * create a view, put it into a container looked up by id on the activity after clearing that
 * container, and start a request. The interstitial lives in a static field: loadInterstitial
 * replaces it with a new object and starts loading. showInterstitial either shows it and reloads
 * the same object or falls back to loading, and its return value tells the caller whether anything
 * was shown.
 */
package com.zallavan.chattyradio.ads.appnext;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.appnext.nativeads.NativeAdView;
import com.zallavan.chattyradio.R;

import java.util.List;

/**
 * Appnext placements (API 23+, AdsHelper checks): the banner in the host's banner_framelayout, a
 * video native ad in a view, native ads in a list, and one interstitial kept loaded.
 */
public class AppnextAdHelper {

    private static final String PLACEMENT_ID = "chattyradio-appnext";
    private static Interstitial interstitial;

    /**
     * screen is not used here; every caller gets the same banner.
     */
    public static void setupBanner(Activity activity, String screen) {
        BannerView bannerView = new BannerView(activity);
        bannerView.setPlacementId(PLACEMENT_ID);
        bannerView.setBannerSize(BannerSize.BANNER);
        ViewGroup frame = activity.findViewById(R.id.banner_framelayout);
        frame.removeAllViews();
        frame.addView(bannerView);
        bannerView.loadAd(new BannerAdRequest());
    }

    public static void loadVideoNativeAd(Context context, Activity activity, int viewId) {
        NativeAd nativeAd = new NativeAd(context, PLACEMENT_ID);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd ad, AppnextAdCreativeType creativeType) {
                // The view is assembled only after the ad has loaded: a MediaView inside a
                // NativeAdView, both registered on the ad for its creative. The creativeType
                // argument is ignored.
                NativeAdView adView = new NativeAdView(activity);
                MediaView mediaView = new MediaView(activity);
                adView.addView(mediaView);
                ad.setMediaView(mediaView);
                ad.setNativeAdView(adView);
                ViewGroup container = activity.findViewById(viewId);
                container.removeAllViews();
                container.addView(adView);
            }
        });
        nativeAd.loadAd(new NativeAdRequest());
    }

    /** The loaded NativeAd is put in the list at position for the adapter to bind. */
    public static void loadNativeAd(Context context, List<Object> itemsList, RecyclerView.Adapter adapter, int position) {
        NativeAd nativeAd = new NativeAd(context, PLACEMENT_ID);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd ad, AppnextAdCreativeType creativeType) {
                // The list may have shifted during the load. A position equal to the size appends,
                // and a larger position discards the ad.
                if (position <= itemsList.size()) {
                    itemsList.add(position, ad);
                    adapter.notifyItemInserted(position);
                }
            }
        });
        nativeAd.loadAd(new NativeAdRequest());
    }

    public static void loadInterstitial(Context context) {
        // Each call drops any earlier Interstitial object, loaded or not, and starts a new one.
        interstitial = new Interstitial(context, PLACEMENT_ID);
        interstitial.loadAd();
    }

    /** True when a loaded interstitial was shown; the next one is loaded then. */
    public static boolean showInterstitial(Context context) {
        // A null field means no load has started yet; the loaded check also covers a load that is
        // still running or has failed.
        if (interstitial == null || !interstitial.isAdLoaded()) {
            loadInterstitial(context);
            return false;
        }
        interstitial.showAd();
        // The same object is reloaded rather than recreated. Unlike MobAds, this method does not
        // call SettingsStore itself.
        interstitial.loadAd();
        return true;
    }
}
