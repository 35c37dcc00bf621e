/*
 * Thin static wrappers over the Appodeal SDK that use one app key. Each entry point calls
 * Appodeal.initialize for the ad type it needs before using it, so callers need no separate setup
 * step. Native ads are taken from what the SDK has already cached, so a call made before anything
 * is cached adds nothing and does not wait for an ad.
 */
package com.zallavan.chattyradio.ads.appodeal;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.helpers.SettingsStore;

import java.util.List;

/**
 * Appodeal placements. The SDK is initialised here for each ad type it is asked for: the banner
 * view in the host's banner_framelayout, native ads once cached, and the interstitial.
 */
public class AppodealAdHelper {

    private static final String APP_KEY = "chattyradio-appodeal";

    public static void setupBanner(Activity activity, String screen) {
        Appodeal.initialize(activity, APP_KEY, Appodeal.BANNER_VIEW);
        View bannerView = Appodeal.getBannerView(activity);
        // The SDK returns its own banner view; detaching it from any earlier parent lets addView
        // below put it in this activity's frame, since Android refuses a view that already has a
        // parent.
        if (bannerView.getParent() != null) ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        ViewGroup frame = activity.findViewById(R.id.banner_framelayout);
        frame.removeAllViews();
        frame.addView(bannerView);
        // Shows the banner ad type in the view that was just attached to the frame.
        Appodeal.show(activity, Appodeal.BANNER_VIEW);
    }

    public static void addNativeAdToView(Context context, Activity activity, int viewId) {
        Appodeal.initialize(activity, APP_KEY, Appodeal.NATIVE);
        // Only one ad is asked for; an empty list means none is cached yet, and the container is
        // left as it was.
        List<NativeAd> ads = Appodeal.getNativeAds(1);
        if (!ads.isEmpty()) {
            ViewGroup container = activity.findViewById(viewId);
            container.removeAllViews();
            container.addView(new NativeAdViewNewsFeed(activity, ads.get(0)));
        }
    }

    /** A cached NativeAd is put in the list at position for the adapter to bind. */
    public static void addNativeAdToRecyclerView(Context context, Activity activity, List<Object> itemsList, RecyclerView.Adapter adapter, int position) {
        Appodeal.initialize(activity, APP_KEY, Appodeal.NATIVE);
        List<NativeAd> ads = Appodeal.getNativeAds(1);
        // Both checks must pass: an ad must be cached, and position may be at most the list size,
        // where it appends.
        if (!ads.isEmpty() && position <= itemsList.size()) {
            itemsList.add(position, ads.get(0));
            adapter.notifyItemInserted(position);
        }
    }

    public static void setupInterstitial(Context context, Activity activity) {
        Appodeal.initialize(activity, APP_KEY, Appodeal.INTERSTITIAL);
    }

    public static void showInterstitial(Activity activity) {
        // show returns false when no interstitial is ready, so only a real show is recorded in
        // SettingsStore.
        if (Appodeal.show(activity, Appodeal.INTERSTITIAL)) {
            SettingsStore.onInterstitialShown(activity);
        }
    }
}
