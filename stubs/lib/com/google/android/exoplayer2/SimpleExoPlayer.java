// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.SimpleExoPlayer). It renders
// nothing: prepare() opens the media URL on a background thread through the source's
// DataSource.Factory (user agent, headers), reads the video variants of an HLS master playlist as
// tracks, then reports STATE_READY (and isPlaying) on the main looper, or onPlayerError when the
// URL cannot be opened (unreachable, non-2xx) or an HLS source's body is not a playlist.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleExoPlayer implements Player {

    public static final class Builder {
        private final Context context;
        private MappingTrackSelector trackSelector;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTrackSelector(MappingTrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        /** No surface is ever attached, so there is nothing to time out. */
        public Builder setDetachSurfaceTimeoutMs(long detachSurfaceTimeoutMs) {
            return this;
        }

        /** Release is immediate, so there is nothing to time out. */
        public Builder setReleaseTimeoutMs(long releaseTimeoutMs) {
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(trackSelector != null ? trackSelector : new DefaultTrackSelector(context));
        }
    }

    private static final Pattern STREAM_INF = Pattern.compile("#EXT-X-STREAM-INF:(.*)");
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern BANDWIDTH = Pattern.compile("(?<![-A-Z])BANDWIDTH=(\\d+)");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final MappingTrackSelector trackSelector;
    private MediaSource mediaSource;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private Format videoFormat;
    private float volume = 1f;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int generation;

    private SimpleExoPlayer(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        trackSelector.init(this::onSelectionChanged);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setMediaSource(MediaSource mediaSource, boolean resetPosition) {
        // resetPosition is ignored in this stub, which keeps no playback position; ExoPlayer uses
        // it to start the new source from its default position.
        this.mediaSource = mediaSource;
    }

    public void prepare() {
        if (mediaSource == null || playbackState != STATE_IDLE) {
            return;
        }
        final int token = ++generation;
        final MediaSource source = mediaSource;
        playbackState = STATE_BUFFERING;
        mainHandler.post(() -> {
            if (token == generation) {
                for (Listener listener : listeners) {
                    listener.onPlaybackStateChanged(STATE_BUFFERING);
                    listener.onIsLoadingChanged(true);
                }
            }
        });
        new Thread(() -> load(source, token), "StandInExoPlayer").start();
    }

    private void load(MediaSource source, int token) {
        DataSource dataSource = source.getDataSourceFactory().createDataSource();
        try {
            dataSource.open(new DataSpec(source.getMediaItem().uri));
            TrackGroupArray groups = readVariants(dataSource, source instanceof HlsMediaSource);
            mainHandler.post(() -> {
                if (token == generation) {
                    onReady(groups);
                }
            });
        } catch (IOException | RuntimeException e) {
            // Every failure other than a non-2xx response is reported as a network connection
            // failure here, including an HLS body that is not a playlist, which ExoPlayer reports
            // as a malformed manifest.
            int code = e instanceof HttpDataSource.InvalidResponseCodeException
                    ? PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
                    : PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED;
            PlaybackException error = new PlaybackException("Source error: " + e.getMessage(), e, code);
            mainHandler.post(() -> {
                if (token == generation) {
                    onError(error);
                }
            });
        } finally {
            try {
                dataSource.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
        }
    }

    /** The variants of an HLS master playlist become one video track group; other media have none. */
    private static TrackGroupArray readVariants(DataSource dataSource, boolean hls) throws IOException {
        // Only the first 64 KiB of the playlist is read, so variants listed past that point are
        // dropped; ExoPlayer parses the whole playlist.
        byte[] buffer = new byte[65536];
        int length = Math.max(0, dataSource.read(buffer, 0, buffer.length));
        if (!new String(buffer, 0, length, StandardCharsets.UTF_8).startsWith("#EXTM3U")) {
            if (hls) {
                throw new IOException("Input does not start with the #EXTM3U header");
            }
            return TrackGroupArray.EMPTY;
        }
        for (int read; length < buffer.length && (read = dataSource.read(buffer, length, buffer.length - length)) > 0; ) {
            length += read;
        }
        List<Format> formats = new ArrayList<>();
        Matcher variant = STREAM_INF.matcher(new String(buffer, 0, length, StandardCharsets.UTF_8));
        while (variant.find()) {
            Matcher resolution = RESOLUTION.matcher(variant.group(1));
            Matcher bandwidth = BANDWIDTH.matcher(variant.group(1));
            // A variant without RESOLUTION is skipped and one without BANDWIDTH gets a bitrate of
            // 0 in this stub; ExoPlayer keeps variants of unknown size and rejects a variant that
            // lacks BANDWIDTH.
            if (resolution.find()) {
                formats.add(new Format(Integer.parseInt(resolution.group(1)), Integer.parseInt(resolution.group(2)),
                        bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : 0));
            }
        }
        return formats.isEmpty() ? TrackGroupArray.EMPTY
                : new TrackGroupArray(new TrackGroup(formats.toArray(new Format[0])));
    }

    private void onReady(TrackGroupArray groups) {
        boolean wasPlaying = isPlaying();
        trackGroups = groups;
        videoFormat = trackSelector.selectTracks(groups);
        playbackState = STATE_READY;
        for (Listener listener : listeners) {
            listener.onPlaybackStateChanged(STATE_READY);
            listener.onIsLoadingChanged(false);
            listener.onTracksChanged(groups, new TrackSelectionArray());
        }
        notifyIsPlaying(wasPlaying);
    }

    private void onError(PlaybackException error) {
        playbackState = STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onIsLoadingChanged(false);
            listener.onPlaybackStateChanged(STATE_IDLE);
            // onPlayerErrorChanged is never called here, though ExoPlayer calls it along with
            // onPlayerError.
            listener.onPlayerError(error);
        }
    }

    private void onSelectionChanged() {
        if (playbackState == STATE_READY) {
            videoFormat = trackSelector.selectTracks(trackGroups);
            for (Listener listener : listeners) {
                listener.onTracksChanged(trackGroups, new TrackSelectionArray());
            }
        }
    }

    private void notifyIsPlaying(boolean wasPlaying) {
        boolean playing = isPlaying();
        if (playing != wasPlaying) {
            for (Listener listener : listeners) {
                listener.onIsPlayingChanged(playing);
            }
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        boolean wasPlaying = isPlaying();
        this.playWhenReady = playWhenReady;
        notifyIsPlaying(wasPlaying);
    }

    @Override
    public boolean isPlaying() {
        return playbackState == STATE_READY && playWhenReady;
    }

    public void stop() {
        generation++;
        boolean wasPlaying = isPlaying();
        boolean wasIdle = playbackState == STATE_IDLE;
        playbackState = STATE_IDLE;
        videoFormat = null;
        trackGroups = TrackGroupArray.EMPTY;
        notifyIsPlaying(wasPlaying);
        if (!wasIdle) {
            for (Listener listener : listeners) {
                listener.onPlaybackStateChanged(STATE_IDLE);
            }
        }
    }

    public void release() {
        stop();
        listeners.clear();
        trackSelector.init(null);
    }

    public void setVolume(float volume) {
        // The volume is only stored in this stub, which plays no audio; ExoPlayer applies it to
        // the audio output.
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /** The selected video track, or null before STATE_READY or when the stream lists none. */
    public Format getVideoFormat() {
        return videoFormat;
    }
}
