/*
 * Binds a conversation row in the chatkit dialog list and adds an online dot and a mute icon for
 * conversations with at most one user.
 */
package com.zallavan.chattyradio.ui.dialogs;

import android.view.View;
import android.widget.ImageView;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.chat.model.DialogModel;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

public class DialogViewHolder extends DialogsListAdapter.DialogViewHolder<DialogModel> {

    private final View onlineIndicator;
    private final ImageView muteIndicator;

    /**
     * Both views are looked up once per holder, so the row layout must contain onlineIndicator and
     * muteIndicator.
     */
    public DialogViewHolder(View itemView) {
        super(itemView);

        onlineIndicator = itemView.findViewById(R.id.onlineIndicator);
        muteIndicator = itemView.findViewById(R.id.muteIndicator);
    }

    @Override
    public void onBind(DialogModel dialog) {
        super.onBind(dialog);

        // Dialogs with more than one user get no online dot and no mute icon. isOnline is read
        // only for dialogs with at most one user.
        if ((dialog.getUsers().size() > 1)) {
            onlineIndicator.setVisibility(View.GONE);
            muteIndicator.setVisibility(View.GONE);
        } else {
            boolean isOnline = dialog.isOnline();
            onlineIndicator.setVisibility(View.VISIBLE);

            if (isOnline) onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_online);
            else onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_offline);
            // A muted value of "0" hides the icon, and any other value shows it.
            if (dialog.getMuted().equals("0")) {
                muteIndicator.setVisibility(View.GONE);
            } else {
                muteIndicator.setVisibility(View.VISIBLE);
            }
        }
    }
}
