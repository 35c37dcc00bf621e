// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoader): loads native ads; with no
// ad service here none is ever delivered.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {

    public static class Builder {
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }

    private AdLoader() {
    }

    /**
     * Never requests anything, so forNativeAd's listener never fires, unlike the real loader.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
