/*
 * Bottom sheet of actions for one chat-room message: copy the text, open a private chat with the
 * sender, or report the message. onCreateView parses the current user and the message from the
 * fragment arguments. When the message is the user's own, it hides the sender actions; otherwise
 * it fills in the sender's avatar and name and wires those actions. Report asks for confirmation
 * first, and the report and copy handlers end by dismissing the sheet, as do the report cancel and
 * the chat action.
 */
package com.zallavan.chattyradio.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.auth.ReportRequest;
import com.zallavan.chattyradio.chat.model.MessageModel;
import com.zallavan.chattyradio.chat.model.UserModel;
import com.zallavan.chattyradio.messaging.utils.IdUtils;
import com.zallavan.chattyradio.messaging.utils.LiveChatNavigator;
import com.zallavan.chattyradio.helpers.CastLauncher;
import com.zallavan.chattyradio.utils.ToastHelper;

public class RoomMessageDialogClick extends BottomSheetDialogFragment {
    /**
     * The current user.
     */
    private UserModel user;

    /**
     * the message.
     */
    private MessageModel message;

    /**
     * Report request callback.
     * @param dialogInterface dialog interface.
     * @param i the clicked button.
     */
    private void onReportConfirmed(DialogInterface dialogInterface, int i) {
        // The report carries the current user's id with the whole message as JSON, so it
        // identifies the message and not only its sender. The thanks notice appears before the
        // request is queued.
        ToastHelper.show(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), Snackbar.LENGTH_SHORT);
        new ReportRequest(getContext(), ReportRequest.getLogTag()).reportUser(user.getId(), MessageModel.toJson(message));
        dismiss();
    }
    /**
     * Cancelling closes the whole sheet, not only the confirmation.
     */
    private void onReportCancelled(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    /**
     * When pressing on the start chat layout.
     * @param view The view.
     */
    private void onUserClick(View view) {
        // The sheet is dismissed first, then LiveChatNavigator opens a chat with the message's
        // sender, passed as UserModel JSON.
        dismiss();
        LiveChatNavigator.openLiveChat(getContext(), UserModel.toJson(message.getUser()));
    }

    /**
     * Ask for confirmation before reporting the current message.
     * @param view the view
     */
    private void onReportClick(View view) {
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
     * Copy the message to the clip board.
     * @param view the view
     */
    private void onCopyClick(View view) {
        // The toast is shown before the copy runs; IdUtils.copyMessage receives the whole message
        // model, not only its text.
        Toast.makeText(getContext(), R.string.message_copied, Toast.LENGTH_SHORT).show();
        IdUtils.copyMessage(getActivity(), message);
        dismiss();
    }

    /**
     * Create the bottom sheet dialog, shown expanded.
     * @param savedInstanceState the saved instance
     * @return the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Opens fully expanded on show and skips the collapsed state, so a drag down hides the
        // sheet.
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
     * @param inflater the inflater.
     * @param container the container.
     * @param savedInstanceState the saved instance.
     * @return the view.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater; the container supplies layout params only, since
        // attachToRoot is false.
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_room_message_click, container, false);

        // Both models load only when KEY_DATA is present. The current user comes from the argument
        // named "user_id", parsed as UserModel JSON. The code below uses both without null checks,
        // so callers must supply both.
        Bundle data = getArguments();
        //get the shared data.
        if (data != null) {
            if (data.getString("KEY_DATA") != null) {
                user = UserModel.fromJson(data.getString("user_id"));
                message = MessageModel.fromJson(data.getString("KEY_DATA"));
            }
        }
        // The message sender supplies the avatar and name shown below.
        UserModel messageUser = message.getUser();
        LinearLayout startChatLayout = view.findViewById(R.id.start_chat_linearlayout);
        TextView reportMessage = view.findViewById(R.id.report_message_textView);
        //if the message owner is the current user.
        if (message.getUser().getId().equals(user.getId())) {
            startChatLayout.setVisibility(View.GONE);
            reportMessage.setVisibility(View.GONE);
        } else {
            ImageView avatarImageView = view.findViewById(R.id.imageView);
            //set the user image.
            if (IdUtils.isUrl(messageUser.getAvatar())) {
                if (CastLauncher.isAvailable(getContext())) {
                    Glide.with(getContext())
                            .load(messageUser.getAvatar())
                            .placeholder(messageUser.getAvatarResource())
                            .into(avatarImageView);
                }
            } else {
                // Not a URL: uses the sender's bundled avatar resource.
                avatarImageView.setImageResource(messageUser.getAvatarResource());
            }
            //set the username.
            ((TextView) view.findViewById(R.id.user_name_textview)).setText(message.getUser().getName());
            //open the user chat dialog.
            startChatLayout.setOnClickListener(v -> onUserClick(v));
            //report message.
            reportMessage.setOnClickListener(v -> onReportClick(v));
        }
        // Copy is wired for every message, one's own included.
        TextView copyMessage = view.findViewById(R.id.copy_message_textView);
        copyMessage.setOnClickListener(v -> onCopyClick(v));
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
