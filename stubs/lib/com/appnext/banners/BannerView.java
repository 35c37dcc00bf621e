// Stand-in for the Appnext SDK (com.appnext.banners.BannerView): an empty banner view; with no ad
// service here nothing ever loads into it.
package com.appnext.banners;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private String placementId;
    private BannerSize bannerSize;

    public BannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    public void loadAd(BannerAdRequest request) {
    }
}
