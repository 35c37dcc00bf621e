// Stand-in for the Appodeal SDK (com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed): an empty
// frame for a native ad.
package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.appodeal.ads.NativeAd;

public class NativeAdViewNewsFeed extends FrameLayout {

    public NativeAdViewNewsFeed(Context context, NativeAd nativeAd) {
        super(context);
    }
}
