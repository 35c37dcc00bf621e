/*
 * Lists the private conversations stored by ChatDatabaseHelper and keeps the list current from
 * EventBus events. onCreateView fills the adapter from the database. onStart registers for events
 * and asks ConnectXmpp for the friends' statuses, and onStop undoes both, so the list changes only
 * while the fragment is started. Every handler passes its work to onMain, which applies it on the
 * UI thread. showDialog and setOnline share the adapter's items as the one record of what is shown
 * and who is online.
 */
package com.zallavan.chattyradio.social.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.chat.model.DialogModel;
import com.zallavan.chattyradio.chat.model.UserModel;
import com.zallavan.chattyradio.chat.model.event.DeleteConversation;
import com.zallavan.chattyradio.chat.model.event.FriendOnlineStatus;
import com.zallavan.chattyradio.chat.model.event.FriendsStatus;
import com.zallavan.chattyradio.chat.model.event.MuteConversation;
import com.zallavan.chattyradio.chat.model.event.UpdateDialog;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.dialogs.DialogFragmentLauncher;
import com.zallavan.chattyradio.messaging.ui.ChatFragment;
import com.zallavan.chattyradio.messaging.utils.ChatDatabaseHelper;
import com.zallavan.chattyradio.ui.dialogs.DialogViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The private conversations from ChatDatabaseHelper, with the friends' online and mute marks. A tap
 * opens the conversation in this fragment's container, a long press the friend sheet.
 */
public class PrivateChatFragment extends Fragment {

    /**
     * Holds the shown dialogs and, through each DialogModel's online flag, the friends' status. It
     * is built in onCreateView, which runs before onStart registers the handlers that use it.
     */
    private DialogsListAdapter<DialogModel> adapter;
    private ChatDatabaseHelper db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_chat, container, false);
        db = new ChatDatabaseHelper(getContext());
        // The image loader ignores the payload and shows the default account drawable until Glide
        // has the avatar.
        adapter = new DialogsListAdapter<>(R.layout.item_chat_dialog, DialogViewHolder.class,
                (imageView, url, payload) -> Glide.with(imageView).load(url).placeholder(R.drawable.ic_account_default).into(imageView));
        // The list starts from the stored dialogs; after that it changes only through the event
        // handlers below.
        adapter.setItems(db.getDialogs());
        adapter.setOnDialogClickListener(this::openChat);
        adapter.setOnDialogLongClickListener(dialog -> DialogFragmentLauncher.showDialogInfo(getActivity(), dialog, getFragmentManager()));
        ((DialogsList) view.findViewById(R.id.dialogsList)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration comes before the status request, so a FriendsStatus reply posted on
        // EventBus finds this subscriber.
        EventBus.getDefault().register(this);
        ConnectXmpp.getFriendsStatus(getContext());
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        ConnectXmpp.removeRosterListener(getContext());
        super.onStop();
    }

    private void openChat(DialogModel dialog) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle args = new Bundle();
        // The first user of the conversation is sent as the friend, serialized to JSON; a dialog
        // with an empty user list would throw here.
        args.putString("ATTR_FRIEND", UserModel.toJson(dialog.getUsers().get(0)));
        // The "activity" argument given to this fragment is passed on unchanged; without
        // arguments, ChatFragment gets "ACTIVITY_CHAT".
        args.putString("activity", getArguments() != null ? getArguments().getString("activity") : "ACTIVITY_CHAT");
        chatFragment.setArguments(args);
        // ChatFragment takes this fragment's own container (getId()), and the back stack entry
        // lets Back return to the list.
        getFragmentManager().beginTransaction().replace(getId(), chatFragment)
                .addToBackStack(ChatFragment.class.getSimpleName()).commit();
    }

    private void setOnline(String friendId, boolean online) {
        // Every dialog whose id equals the friend id is updated, not just the first. A status for
        // a friend with no conversation matches nothing and changes nothing.
        for (DialogModel dialog : adapter.getItems()) {
            if (dialog.getId().equals(friendId)) {
                dialog.setOnline(online);
                adapter.updateItemById(dialog);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(UpdateDialog event) {
        // The database read sits inside the runnable, so it also runs on the UI thread, together
        // with the adapter change.
        onMain(() -> showDialog(db.getDialog(event.getMessageModel())));
    }

    /**
     * Copies the shown row's online flag onto the fresh model before replacing it, so a new
     * message keeps the friend's mark as the status events set it.
     */
    private void showDialog(DialogModel dialog) {
        for (DialogModel shown : adapter.getItems()) {
            if (shown.getId().equals(dialog.getId())) {
                dialog.setOnline(shown.isOnline());
                adapter.updateItemById(dialog);
                return;
            }
        }
        // A conversation not yet shown is inserted at position 0, the top of the list.
        adapter.addItem(0, dialog);
    }

    @Subscribe
    public void onMessageEvent(FriendOnlineStatus event) {
        onMain(() -> setOnline(event.getId(), event.isOnline()));
    }

    @Subscribe
    public void onMessageEvent(FriendsStatus event) {
        onMain(() -> {
            // The whole batch is applied in a single UI-thread runnable, one friend at a time.
            for (FriendOnlineStatus status : event.getModelList()) {
                setOnline(status.getId(), status.isOnline());
            }
        });
    }

    @Subscribe
    public void onMessageEvent(DeleteConversation event) {
        onMain(() -> adapter.deleteById(event.getId()));
    }

    @Subscribe
    public void onMessageEvent(MuteConversation event) {
        // The row is replaced by the event's dialog as it stands; unlike showDialog, this does not
        // copy the shown row's online flag.
        onMain(() -> adapter.updateItemById(event.getDialog()));
    }

    /** Events arrive on the posting thread; the views are changed on the main thread. */
    private void onMain(Runnable action) {
        // Once the fragment is detached, getActivity() is null and the event is dropped without
        // any change.
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }
}
