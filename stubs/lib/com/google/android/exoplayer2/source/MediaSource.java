// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.source.MediaSource): a media item
// with the DataSource.Factory that opens it.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * ExoPlayer's MediaSource also prepares and creates periods; this has neither.
 */
public interface MediaSource {
    MediaItem getMediaItem();

    /** Stand-in only: the factory the stand-in player opens the media URL with. */
    DataSource.Factory getDataSourceFactory();
}
