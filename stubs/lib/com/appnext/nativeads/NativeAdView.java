// Stand-in for the Appnext SDK (com.appnext.nativeads.NativeAdView): an empty native ad frame.
package com.appnext.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }
}
