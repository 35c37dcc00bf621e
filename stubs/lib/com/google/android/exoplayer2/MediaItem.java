// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.MediaItem): a media URI.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    /** Stand-in plumbing: the URI the stand-in player opens. */
    public final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }
}
