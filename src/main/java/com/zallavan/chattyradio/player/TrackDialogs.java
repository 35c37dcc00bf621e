/*
 * Reads the selector's current mapped track info to build a list of labels and a parallel list of
 * (group, track) pairs, with index 0 being Auto and its null pair. The chosen index picks its
 * pair, which becomes a selection override on the video renderer, or clears the override, through
 * rebuilt parameters. newInstance sets the selector and the dismiss listener as plain fields, not
 * as fragment arguments.
 */
package com.zallavan.chattyradio.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.zallavan.chattyradio.R;

import java.util.ArrayList;

/**
 * The quality dialog of the players: "Auto" and one row per video track of the playing stream.
 * A row overrides the track selection with that track; "Auto" clears the override.
 */
public class TrackDialogs extends DialogFragment {

    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;

    public static TrackDialogs newInstance(DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        TrackDialogs dialog = new TrackDialogs();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This is null before the player has mapped tracks; then the loop is skipped, only Auto is
        // listed and rendererIndex stays -1.
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<int[]> tracks = new ArrayList<>();
        labels.add(getString(R.string.track_auto));
        tracks.add(null);
        int videoRenderer = -1;
        for (int renderer = 0; info != null && renderer < info.getRendererCount(); renderer++) {
            if (info.getRendererType(renderer) == C.TRACK_TYPE_VIDEO) {
                videoRenderer = renderer;
                TrackGroupArray groups = info.getTrackGroups(renderer);
                for (int group = 0; group < groups.length; group++) {
                    for (int track = 0; track < groups.get(group).length; track++) {
                        // The label is the format height, e.g. a track 720 pixels high shows as
                        // 720p; tracks of equal height get equal labels.
                        labels.add(groups.get(group).getFormat(track).height + "p");
                        tracks.add(new int[]{group, track});
                    }
                }
            }
        }
        final int rendererIndex = videoRenderer;
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.track_selection_title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    // With no video renderer every choice, Auto included, does nothing.
                    if (rendererIndex < 0) {
                        return;
                    }
                    DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
                    // which is the row index, so labels and tracks must stay index-aligned; row 0
                    // is the null Auto entry.
                    if (tracks.get(which) == null) {
                        builder.clearSelectionOverrides(rendererIndex);
                    } else {
                        // The override uses the info captured when the dialog was built, so it
                        // refers to the groups shown; e.g. with two tracks in the first group, row
                        // 2 becomes group 0, track 1.
                        builder.setSelectionOverride(rendererIndex, info.getTrackGroups(rendererIndex),
                                new DefaultTrackSelector.SelectionOverride(tracks.get(which)[0], tracks.get(which)[1]));
                    }
                    trackSelector.setParameters(builder);
                })
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
