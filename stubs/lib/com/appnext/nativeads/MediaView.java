// Stand-in for the Appnext SDK (com.appnext.nativeads.MediaView): an empty media frame.
package com.appnext.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
