// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.Player): the states and the
// listener callbacks the app and the stand-in player use.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

public interface Player {
    /**
     * STATE_ENDED is not defined in this stub, so no listener ever sees playback end, as ExoPlayer
     * reports at the end of finite media.
     */
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onIsLoadingChanged(boolean isLoading) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onPlayerError(PlaybackException error) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        // Callbacks the stand-in player never reports; LiveActivity overrides them with empty bodies.
        default void onVolumeChanged(float volume) {}
        default void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {}
        default void onRepeatModeChanged(int repeatMode) {}
        default void onVideoSizeChanged(VideoSize videoSize) {}
        default void onSeekProcessed() {}
        default void onSurfaceSizeChanged(int width, int height) {}
        default void onDeviceVolumeChanged(int volume, boolean muted) {}
        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {}
        default void onCues(List<Cue> cues) {}
        default void onPositionDiscontinuity(int reason) {}
        default void onAvailableCommandsChanged(Commands availableCommands) {}
        default void onPlayerErrorChanged(PlaybackException error) {}
        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
        default void onMediaMetadataChanged(MediaMetadata mediaMetadata) {}
        default void onLoadingChanged(boolean isLoading) {}
        default void onMediaItemTransition(MediaItem mediaItem, int reason) {}
        default void onEvents(Player player, Events events) {}
        default void onMetadata(Metadata metadata) {}
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}
        default void onTimelineChanged(Timeline timeline, int reason) {}
        default void onStaticMetadataChanged(List<Metadata> metadataList) {}
        default void onRenderedFirstFrame() {}
        default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}
        default void onDeviceInfoChanged(DeviceInfo deviceInfo) {}
        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {}
    }

    /** Parameter types of the callbacks above. */
    final class Commands {
    }

    final class Events {
    }

    final class PositionInfo {
    }

    /**
     * The Player in this stub declares only these three methods, where ExoPlayer's interface also
     * declares the playback, seeking and track controls.
     */
    void addListener(Listener listener);

    void removeListener(Listener listener);

    boolean isPlaying();
}
