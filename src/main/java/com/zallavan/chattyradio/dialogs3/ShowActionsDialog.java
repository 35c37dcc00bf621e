/*
 * Builds a four-item list dialog from the ShowData JSON in its arguments and passes each choice to
 * DialogLauncher with the fragment manager. The order of the actions array matches the which
 * indexes 0 to 3.
 */
package com.zallavan.chattyradio.dialogs3;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.shows.db.ShowData;

/** The actions on the show in "SHOW_MODEL": play (search its links), details, share, the show menu. */
public class ShowActionsDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the dialog was created without arguments.
        ShowData show = ShowData.fromJson(requireArguments().getString("SHOW_MODEL"));
        String[] actions = {getString(R.string.shop_show_play), getString(R.string.shop_show_details),
                getString(R.string.label_share), getString(R.string.shop_show_menu)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(show.getName())
                .setItems(actions, (dialog, which) -> {
                    if (which == 0) DialogLauncher.showSearchDialog(show, requireFragmentManager());
                    if (which == 1) DialogLauncher.showDetailsDialog(getContext(), show, requireFragmentManager());
                    if (which == 2) DialogLauncher.showSharingDialog(getContext(), show, requireFragmentManager());
                    // The show menu takes a LiveModel, so the show is written as single ShowData
                    // JSON and parsed back as a LiveModel. The topic argument is null.
                    if (which == 3) DialogLauncher.showLiveDialog(getContext(),
                            LiveModel.fromJson(ShowData.toJsonSingle(show)), null, requireFragmentManager());
                })
                .create();
    }
}
