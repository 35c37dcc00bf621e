// Stand-in for the Appnext SDK (com.appnext.ads.interstitial.Interstitial): with no ad service
// here no interstitial ever loads, so none is shown.
package com.appnext.ads.interstitial;

import android.content.Context;

public class Interstitial {

    public Interstitial(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }
}
