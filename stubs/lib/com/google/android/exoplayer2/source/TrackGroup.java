// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.source.TrackGroup): tracks of one
// content in several formats (e.g. the variants of an HLS stream).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {
    public final int length;
    private final Format[] formats;

    /**
     * Accepts an empty format array, which ExoPlayer's TrackGroup rejects.
     */
    public TrackGroup(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
