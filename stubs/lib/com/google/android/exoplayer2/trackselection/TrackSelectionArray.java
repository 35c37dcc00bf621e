// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.trackselection.TrackSelectionArray):
// passed to Player.Listener.onTracksChanged; the stand-in player renders nothing, so it is empty.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final int length = 0;
}
