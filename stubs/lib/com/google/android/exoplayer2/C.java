// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.C): only the constants the app uses.
package com.google.android.exoplayer2;

public final class C {
    public static final int TRACK_TYPE_VIDEO = 2;

    private C() {
    }
}
