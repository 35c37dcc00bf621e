// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.trackselection.MappingTrackSelector):
// maps the video tracks the stand-in player found (one video renderer) and picks the one to play.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {

    public static final class MappedTrackInfo {
        private final TrackGroupArray videoTrackGroups;

        MappedTrackInfo(TrackGroupArray videoTrackGroups) {
            this.videoTrackGroups = videoTrackGroups;
        }

        /**
         * Always one video renderer here; ExoPlayer reports one per renderer of the player, each
         * with its own type.
         */
        public int getRendererCount() {
            return 1;
        }

        public int getRendererType(int rendererIndex) {
            return C.TRACK_TYPE_VIDEO;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return videoTrackGroups;
        }
    }

    private MappedTrackInfo currentMappedTrackInfo;
    private Runnable invalidationListener;

    /** Null until the player has found tracks to choose from. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Stand-in plumbing: the player's callback for a change of the selection parameters. */
    public final void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    protected final void invalidate() {
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }

    /** Stand-in plumbing: maps the found video tracks and returns the format to play (null: none). */
    public final Format selectTracks(TrackGroupArray videoTrackGroups) {
        if (videoTrackGroups.length == 0) {
            currentMappedTrackInfo = null;
            return null;
        }
        currentMappedTrackInfo = new MappedTrackInfo(videoTrackGroups);
        return selectVideoFormat(videoTrackGroups);
    }

    protected abstract Format selectVideoFormat(TrackGroupArray videoTrackGroups);
}
