/*
 * Posts to the ads URL given, not to a settings endpoint, and stores the raw data string as the
 * ads settings only on success; errors are dropped silently.
 */
package com.zallavan.chattyradio.remote.ads;

import android.content.Context;

import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.network.ApiRequest;

/**
 * Loads the remote ads settings (network per placement, frequency) from the ads URL of the
 * settings and stores them as the current ads settings.
 */
public class AdsService {

    private final Context context;
    private final String tag;

    public AdsService(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    /**
     * A class name usable as a request tag; loadAds does not use it.
     */
    public static String getDefault() {
        return AdsService.class.getName();
    }

    public void loadAds(String url) {
        ApiRequest.send(context, url, tag, (status, data) -> {
            if (status.equals("success")) {
                SettingsStore.saveAdsSettings(context, data);
            }
        });
    }
}
