// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.Format): the size and bitrate of a
// video track, as read from the stream's playlist by the stand-in player.
package com.google.android.exoplayer2;

public final class Format {
    public final int width;
    public final int height;
    public final int bitrate;

    public Format(int width, int height, int bitrate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }
}
