// Stand-in for the Appnext SDK (com.appnext.base.Appnext): there is no ad service here, so
// initialising sets nothing up.
package com.appnext.base;

import android.content.Context;

public class Appnext {

    private Appnext() {
    }

    public static void init(Context context) {
    }
}
