/*
 * A confirmation alert: the text to share is shown as the message, and only the share button
 * builds the send intent, while cancel just dismisses.
 */
package com.zallavan.chattyradio.dialogs3;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.shows.db.ShowData;

/** Shares the name and link of the show in "SHOW_MODEL" through the system share sheet. */
public class ShowSharingDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ShowData show = ShowData.fromJson(requireArguments().getString("SHOW_MODEL"));
        // The name and link go on separate lines, and the same string is both displayed and sent.
        String text = show.getName() + "\n" + show.getUrl();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.label_share)
                .setMessage(text)
                .setPositiveButton(R.string.label_share, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
                    // createChooser shows the app picker, titled with the share label, rather than
                    // opening a default app.
                    startActivity(Intent.createChooser(intent, getString(R.string.label_share)));
                })
                .setNegativeButton(R.string.message_cancel, null)
                .create();
    }
}
