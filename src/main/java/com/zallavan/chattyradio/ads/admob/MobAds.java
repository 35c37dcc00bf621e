/*
 * Wraps the Google Mobile Ads SDK in static helpers that callers choose per screen. Banner and
 * native calls each build a fresh AdRequest and put the ad view into a container found by id on
 * the activity, clearing that container first. The interstitial lives in a single static slot:
 * loadInterstitial fills it asynchronously, and showInterstitial consumes it and at once requests
 * a replacement, so a call that finds the slot empty only starts a load.
 * SettingsStore.onInterstitialShown is told about each show.
 */
package com.zallavan.chattyradio.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.helpers.SettingsStore;

import java.util.List;

/**
 * AdMob placements: the banner in the host's banner_framelayout, native ads in a view or a list,
 * and one interstitial kept loaded. The unit ids are AdMob's public test units.
 */
public class MobAds {

    private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String NATIVE_ID = "ca-app-pub-3940256099942544/2247696110";
    /**
     * Shared across all activities; it is null until a load succeeds, after a failed load, and
     * right after a show.
     */
    private static InterstitialAd interstitialAd;

    /** Replaces what the banner frame holds, so a second call on resume adds no second banner. */
    public static AdView showBanner(Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_ID);
        ViewGroup frame = activity.findViewById(R.id.banner_framelayout);
        frame.removeAllViews();
        frame.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * The view is built inside the load callback, so the container is touched only once an ad
     * arrives, and viewId must exist in the activity's layout at that time. Only the headline is
     * bound, as a plain TextView registered as the ad's headline view.
     */
    public static void addNativeAdToView(Context context, Activity activity, int viewId) {
        new AdLoader.Builder(context, NATIVE_ID).forNativeAd(nativeAd -> {
            NativeAdView adView = new NativeAdView(activity);
            TextView headline = new TextView(activity);
            headline.setText(nativeAd.getHeadline());
            adView.addView(headline);
            adView.setHeadlineView(headline);
            adView.setNativeAd(nativeAd);
            // Clearing the container first means a repeated call replaces the earlier native ad
            // instead of stacking a second one.
            ViewGroup container = activity.findViewById(viewId);
            container.removeAllViews();
            container.addView(adView);
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /** The loaded NativeAd is put in the list at position for the adapter to bind. */
    public static void addNativeAdToRecyclerView(Context context, List<Object> itemsList, RecyclerView.Adapter adapter, int position) {
        new AdLoader.Builder(context, NATIVE_ID).forNativeAd(nativeAd -> {
            // The list may have changed while the ad loaded. A position equal to the size appends
            // (size 10, position 10), and a position past the end drops the ad instead of
            // throwing.
            if (position <= itemsList.size()) {
                itemsList.add(position, nativeAd);
                adapter.notifyItemInserted(position);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public static void loadInterstitial(Context context) {
        InterstitialAd.load(context, INTERSTITIAL_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                // Kept for showInterstitial; a later successful load overwrites any ad that has
                // not been shown yet.
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                interstitialAd = null;
            }
        });
    }

    /** Shows the loaded interstitial once, records the show and loads the next one. */
    public static void showInterstitial(Activity activity) {
        // No ad is ready, so a load is started for next time and nothing is shown now.
        if (interstitialAd == null) {
            loadInterstitial(activity);
            return;
        }
        interstitialAd.show(activity);
        // The slot is cleared before the reload so the same ad is never shown twice.
        interstitialAd = null;
        SettingsStore.onInterstitialShown(activity);
        loadInterstitial(activity);
    }
}
