// Stand-in for the Appodeal SDK (com.appodeal.ads.Appodeal): there is no ad service here, so
// nothing is ever loaded: the banner view stays empty, show() reports false and no native ad is
// cached.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER_VIEW = 64;
    public static final int NATIVE = 512;

    private Appodeal() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static View getBannerView(Context context) {
        return new FrameLayout(context);
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static List<NativeAd> getNativeAds(int count) {
        return Collections.emptyList();
    }
}
