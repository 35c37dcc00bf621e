/*
 * Lets the user choose which notification topics to follow, in a bottom sheet. The topic list
 * comes from SettingsStore. Each checkbox change updates that topic's subscribed flag in one
 * in-memory list shared by the adapter callback and the action button. The action button saves
 * that list and then subscribes or unsubscribes the device on Firebase Cloud Messaging, topic by
 * topic. Cancel only closes the sheet.
 */
package com.zallavan.chattyradio.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.listadapters.NotificationTopicsAdapter;
import com.zallavan.chattyradio.models.data.NotificationTopic;

import java.util.ArrayList;

public class NotificationTopicsDialog extends BottomSheetDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog)super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // With skipCollapsed set, the sheet opens fully expanded, and a downward drag
                // hides it instead of stopping at the peek height.
                FrameLayout bottomSheet = bottomSheetDialog
                    .findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null) {

                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

                    behavior.setSkipCollapsed(true);

                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                }

            }
        });

        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the activity's inflater rather than the one passed in, so the layout is inflated
        // with the activity's context and theme.
        LayoutInflater newInflater =
            (LayoutInflater)requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = newInflater.inflate(R.layout.dialog_notification_topics, container, false);

        if (getContext() == null) {
            return view;
        }

        if (getActivity() == null) {
            return view;
        }

        // Final so the adapter callback and the action button work on this same list, and edits
        // from the checkboxes are what gets saved.
        final ArrayList<NotificationTopic> topics = SettingsStore.getNotificationTopics(getContext());

        NotificationTopicsAdapter adapter = new NotificationTopicsAdapter(getActivity(), topics, ((topic, position, isChecked) -> {

            // Subscription is kept as the strings "1" and "0". set() writes the changed topic
            // object back at its position.
            if (isChecked) {

                topic.setSubscribed("1");

            } else {

                topic.setSubscribed("0");

            }

            topics.set(position, topic);

        }));

        RecyclerView rv = view.findViewById(R.id.recycleview);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
            RecyclerView.VERTICAL,
            false));
        rv.setAdapter(adapter);

        view.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getContext() == null) {
                    return;
                }

                if (getActivity() == null) {
                    return;
                }

                // Saved before the FCM calls, so the stored choice does not depend on those
                // requests.
                SettingsStore.saveNotificationTopics(getContext(), topics);
                // The saved choices are what the device is subscribed to on FCM.
                for (NotificationTopic topic : topics) {
                    // Every topic is sent to FCM, not only the changed ones. Any value other than
                    // "1", null included, leads to an unsubscribe.
                    if ("1".equals(topic.getSubscribed())) {
                        FirebaseMessaging.getInstance().subscribeToTopic(topic.getId());
                    } else {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.getId());
                    }
                }

                dismiss();

            }
        });

        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes without saving; only the action button writes the list to storage and
                // FCM.
                dismiss();

            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        // Makes the parent of the content view transparent, so only the layout's own background
        // shows behind the list.
        View contentView = View.inflate(getContext(), R.layout.dialog_notification_topics, null);

        dialog.setContentView(contentView);

        ((View)contentView.getParent())
            .setBackgroundColor(getResources().getColor(android.R.color.transparent));

    }

}
