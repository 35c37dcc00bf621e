// Stand-in for the Appnext SDK (com.appnext.nativeads.NativeAd): with no ad service here a load
// never delivers an ad to the listener.
package com.appnext.nativeads;

import android.content.Context;

public class NativeAd {
    private NativeAdListener adListener;
    private MediaView mediaView;
    private NativeAdView nativeAdView;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(NativeAdRequest request) {
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setNativeAdView(NativeAdView nativeAdView) {
        this.nativeAdView = nativeAdView;
    }
}
