/*
 * Parses the ShowData JSON in its arguments and shows it in a plain alert whose one OK button only
 * dismisses it.
 */
package com.zallavan.chattyradio.dialogs3;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.shows.db.ShowData;

/** The name, category and link of the show in "SHOW_MODEL". */
public class ShowDetailsDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ShowData show = ShowData.fromJson(requireArguments().getString("SHOW_MODEL"));
        return new AlertDialog.Builder(requireContext())
                .setTitle(show.getName())
                .setMessage(getString(R.string.shop_show_details_text, show.getCategory(), show.getUrl()))
                .setPositiveButton(R.string.message_ok, null)
                .create();
    }
}
