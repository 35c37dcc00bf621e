/*
 * Bottom sheet of actions for one conversation: mute or unmute, delete, block and report.
 * onCreateView parses a DialogModel from the "KEY_DATA" argument, labels the mute row from its
 * muted flag and wires each row. Every action works on the first entry of the dialog's user list.
 * Delete, block and report first open a confirmation AlertDialog, and each confirm or cancel
 * handler then dismisses the sheet. The actions reach the rest of the app through
 * ChatDatabaseHelper, EventBus events, ConnectXmpp and ReportRequest.
 */
package com.zallavan.chattyradio.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.auth.ReportRequest;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.ChatDatabaseHelper;
import com.zallavan.chattyradio.chat.model.DialogModel;
import com.zallavan.chattyradio.chat.model.UserModel;
import com.zallavan.chattyradio.chat.model.event.DeleteConversation;
import com.zallavan.chattyradio.chat.model.event.MuteConversation;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.utils.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class FriendDialogClick extends BottomSheetDialogFragment {
    /**
     * Set in onCreateView from the fragment arguments and read by every handler; its muted flag is
     * compared against the string "0".
     */
    private DialogModel dialogModel;

    /**
     * Mute the conversation.
     * @param v the view.
     */
    private void onMuteClick(View v) {
        // Flips the flag in the in-memory model and in the database for the first user. Any value
        // other than "0" counts as muted, so it becomes "0". The MuteConversation event then
        // carries the updated model to listeners.
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
        //if not muted , then mute the conversation
        if (dialogModel.getMuted().equals("0")) {
            dialogModel.setMuted("1");
            chatDatabaseHelper.setFriendMuted(dialogModel.getUsers().get(0), "1");
            //else unmute the conversation
        } else {
            dialogModel.setMuted("0");
            chatDatabaseHelper.setFriendMuted(dialogModel.getUsers().get(0), "0");
        }
        EventBus.getDefault().post(new MuteConversation(dialogModel));
        dismiss();
    }

    /**
     * Block user.
     * @param v the view.
     */
    private void onBlockClick(View v) {
        // Nothing is blocked until the positive button is pressed; cancel only closes this sheet.
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.message_block_user);
        alert.setMessage(R.string.message_block_user_confirm);
        alert.setPositiveButton(R.string.message_ok, (dialogInterface, i) -> {
            onBlockConfirmed(dialogInterface, i);
        })
                .setNegativeButton(R.string.message_cancel, (dialogInterface, i) -> {
                    onBlockCancelled(dialogInterface, i);
                }).show();
    }

    /**
     * Report a user.
     * @param v the view.
     */
    private void onReportClick(View v){
        // The report is sent only after the positive button is pressed.
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.message_report_user);
        alert.setMessage(R.string.message_report_user_confirm);
        alert.setPositiveButton(R.string.message_ok, (dialogInterface, i) -> {
            onReportConfirmed(dialogInterface, i);
        })
                .setNegativeButton(R.string.message_cancel, (dialogInterface, i) -> {
                    onReportCancelled(dialogInterface, i);
                }).show();
    }

    /**
     * Delete the conversation with the receiver.
     * @param dialogInterface the dialog interface.
     * @param i the clicked button.
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        // The local dialog is removed first, then listeners get DeleteConversation with the
        // friend's id, and then ConnectXmpp is asked to delete the friend, passed as UserModel
        // JSON.
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
        //delete the conversation from both the database and the server.
        chatDatabaseHelper.deleteDialog(dialogModel.getUsers().get(0));
        EventBus.getDefault().post(new DeleteConversation(dialogModel.getUsers().get(0).getId()));
        ConnectXmpp.deleteFriend(getContext(), UserModel.toJson(dialogModel.getUsers().get(0)));
        dismiss();
    }

    /**
     * Cancel deletion.
     * @param dialogInterface the dialog interface.
     * @param i the clicked button.
     */
    private void onDeleteCancelled(DialogInterface dialogInterface, int i) {
        // Closes the whole sheet, not only the confirmation, so the user returns to the list.
        dismiss();
    }

    /**
     * Block user confirmed.
     * @param dialogInterface the dialog interface.
     * @param i the clicked button.
     */
    private void onBlockConfirmed(DialogInterface dialogInterface, int i) {
        // Blocking goes only through ConnectXmpp; no database change or EventBus event is made
        // here.
        ConnectXmpp.blockFriend(getContext(), UserModel.toJson(dialogModel.getUsers().get(0)));
        dismiss();
    }

    /**
     * block user cancelled
     * @param dialogInterface the dialog interface.
     * @param i the clicked button.
     */
    private void onBlockCancelled(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    /**
     * Report user.
     * @param dialogInterface  dialogInterface
     * @param i the clicked button.
     */
    private void onReportConfirmed(DialogInterface dialogInterface, int i) {
        // The thanks message appears before the request is queued, so it shows whatever the
        // request's outcome. The reporter is the signed-in id from AccountStore, and the reported
        // user is sent as JSON.
        ToastHelper.show(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), Snackbar.LENGTH_SHORT);
        ReportRequest reportRequest = new ReportRequest(getContext(), ReportRequest.getLogTag());
        reportRequest.reportUser(AccountStore.getInstance(getContext()).getUserId(), UserModel.toJson(dialogModel.getUsers().get(0)));
        dismiss();
    }

    /**
     * dismiss dialog
     * @param dialogInterface the dialog interface.
     * @param i the clicked button.
     */
    private void onReportCancelled(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    /**
     * delete dialog between you and the receiver confirmation.
     * @param v the view.
     */
    private void onDeleteClick(View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.message_delete_conversation);
        alert.setMessage(R.string.message_delete_conversation_confirm);
        alert.setPositiveButton(R.string.message_ok, (dialogInterface, i) -> {
            onDeleteConfirmed(dialogInterface, i);
        })
                .setNegativeButton(R.string.message_cancel, (dialogInterface, i) -> {
                    onDeleteCancelled(dialogInterface, i);
                }).show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Forces the sheet fully open each time it shows. Skipping the collapsed state means a
        // drag down hides the sheet instead of stopping at peek height.
        final BottomSheetDialog sheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        sheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetBehavior<FrameLayout> bottomSheetBehavior =
                        BottomSheetBehavior.from((FrameLayout) sheetDialog.findViewById(R.id.design_bottom_sheet));
                bottomSheetBehavior.setSkipCollapsed(true);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return sheetDialog;
    }

    /**
     * Init the dialog
     *
     * @param inflater           the inflater.
     * @param container          the container.
     * @param savedInstanceState the saved instance.
     * @return the view.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater rather than the one passed in; the container
        // supplies layout params only, since attachToRoot is false.
        final View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_friend_dialog_click, container, false);
        // The arguments must hold the DialogModel JSON under KEY_DATA, because the code below
        // reads dialogModel without a null check.
        Bundle data = getArguments();
        if (data != null) {
            if (data.getString("KEY_DATA") != null) {
                dialogModel = DialogModel.fromJson(data.getString("KEY_DATA"));
            }
        }
        //delete dialog.
        TextView deleteTextView = view.findViewById(R.id.delete_dialog_textView);
        deleteTextView.setOnClickListener(v -> onDeleteClick(v));
        //mute the conversation.
        TextView muteConversation = view.findViewById(R.id.mute_dialog_textView);
        // When the flag is "0" (not muted), the row offers to stop notifications with a ringing
        // bell; otherwise it offers to enable them with a bell-off icon.
        if (dialogModel.getMuted().equals("0")) {
            muteConversation.setText(getResources().getString(R.string.message_stop_Notifications));
            //set the icon
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bell_ring_black_24dp, null);
            drawable.setBounds(0, 0,
                    drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());

            // From API 17 the relative setter puts the icon at the start edge, which follows
            // right-to-left layouts. Older versions place the drawable on the left using the
            // bounds set just above, so setBounds matters only for that branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                muteConversation.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bell_ring_black_24dp,
                        0, 0, 0);
            } else {
                muteConversation.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            muteConversation.setText(getResources().getString(R.string.message_enable_Notifications));
            //set the icon
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bell_off_black_24dp, null);
            drawable.setBounds(0, 0,
                    drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());

            // Same version split as the unmuted case, using the bell-off icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                muteConversation.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bell_off_black_24dp,
                        0, 0, 0);
            } else {
                muteConversation.setCompoundDrawables(drawable, null, null, null);
            }
        }
        // The label is set only here, and a click dismisses the sheet, so the text never needs to
        // change while the sheet is open.
        muteConversation.setOnClickListener(v -> onMuteClick(v));
        TextView blockFriend = view.findViewById(R.id.block_friend_textView);
        // Opens the block confirmation.
        blockFriend.setOnClickListener(v -> onBlockClick(v));
        //report user.
        TextView reportFriend = view.findViewById(R.id.report_friend_textView);
        // Opens the report confirmation.
        reportFriend.setOnClickListener(v -> onReportClick(v));
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
