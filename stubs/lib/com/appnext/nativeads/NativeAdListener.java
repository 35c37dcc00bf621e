// Stand-in for the Appnext SDK (com.appnext.nativeads.NativeAdListener).
package com.appnext.nativeads;

import com.appnext.core.AppnextAdCreativeType;

public abstract class NativeAdListener {

    public void onAdLoaded(NativeAd nativeAd, AppnextAdCreativeType creativeType) {
    }
}
