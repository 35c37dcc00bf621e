// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.trackselection.DefaultTrackSelector):
// chooses the video track from the parameters: a selection override, else the lowest or highest
// bitrate when forced, else the stream's first listed track.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

public class DefaultTrackSelector extends MappingTrackSelector {

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            this.length = tracks.length;
        }
    }

    /**
     * The adaptiveness switches only matter to a player that adapts between renditions while
     * playing; the stand-in player does not, so they are accepted and have no effect.
     */
    public static final class ParametersBuilder {
        private boolean forceHighestSupportedBitrate;
        private boolean forceLowestBitrate;
        private final Map<Integer, SelectionOverride> overrides = new HashMap<>();

        private ParametersBuilder(ParametersBuilder from) {
            if (from != null) {
                forceHighestSupportedBitrate = from.forceHighestSupportedBitrate;
                forceLowestBitrate = from.forceLowestBitrate;
                overrides.putAll(from.overrides);
            }
        }

        public ParametersBuilder setAllowAudioMixedChannelCountAdaptiveness(boolean allow) {
            return this;
        }

        public ParametersBuilder setAllowAudioMixedMimeTypeAdaptiveness(boolean allow) {
            return this;
        }

        public ParametersBuilder setAllowAudioMixedSampleRateAdaptiveness(boolean allow) {
            return this;
        }

        public ParametersBuilder setAllowVideoMixedMimeTypeAdaptiveness(boolean allow) {
            return this;
        }

        public ParametersBuilder setAllowVideoNonSeamlessAdaptiveness(boolean allow) {
            return this;
        }

        public ParametersBuilder setForceHighestSupportedBitrate(boolean force) {
            forceHighestSupportedBitrate = force;
            return this;
        }

        public ParametersBuilder setForceLowestBitrate(boolean force) {
            forceLowestBitrate = force;
            return this;
        }

        /**
         * The groups argument is ignored, so an override holds for any stream on that renderer,
         * whereas ExoPlayer keys it by renderer and track groups.
         */
        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            overrides.put(rendererIndex, override);
            return this;
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            overrides.remove(rendererIndex);
            return this;
        }
    }

    private ParametersBuilder parameters = new ParametersBuilder(null);

    public DefaultTrackSelector(Context context) {
    }

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder(parameters);
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        parameters = new ParametersBuilder(parametersBuilder);
        invalidate();
    }

    @Override
    protected Format selectVideoFormat(TrackGroupArray groups) {
        // Only renderer 0's override and its first track count; in ExoPlayer an override of
        // several tracks adapts among them.
        SelectionOverride override = parameters.overrides.get(0);
        if (override != null && override.groupIndex < groups.length && override.length > 0
                && override.tracks[0] < groups.get(override.groupIndex).length) {
            return groups.get(override.groupIndex).getFormat(override.tracks[0]);
        }
        TrackGroup group = groups.get(0);
        Format chosen = group.getFormat(0);
        for (int i = 1; i < group.length; i++) {
            Format format = group.getFormat(i);
            // Format support is not checked when forcing the highest bitrate, and with neither
            // flag the first track stays, where ExoPlayer would adapt among the group's tracks.
            if (parameters.forceLowestBitrate ? format.bitrate < chosen.bitrate
                    : parameters.forceHighestSupportedBitrate && format.bitrate > chosen.bitrate) {
                chosen = format;
            }
        }
        return chosen;
    }
}
