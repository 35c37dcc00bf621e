/*
 * Runs a one-to-one conversation. On view creation it reads the friend from the arguments and the
 * own user from AccountStore, then loads the stored history into a ChatKit list. Typed messages
 * are shown at once and sent both over XMPP and as a backend request. While started, it listens on
 * EventBus, and UpdateDialog events for this friend either update an existing bubble or add a new
 * one on the main thread.
 */
package com.zallavan.chattyradio.messaging.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.activities.FullScreenActivity;
import com.zallavan.chattyradio.auth.SendMessageRequest;
import com.zallavan.chattyradio.chat.adapter.holders.messages.CustomIncomingImageMessageViewHolder;
import com.zallavan.chattyradio.chat.adapter.holders.messages.CustomIncomingTextMessageViewHolder;
import com.zallavan.chattyradio.chat.adapter.holders.messages.CustomOutcomingImageMessageViewHolder;
import com.zallavan.chattyradio.chat.adapter.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.zallavan.chattyradio.chat.model.MessageModel;
import com.zallavan.chattyradio.chat.model.MyInfoModel;
import com.zallavan.chattyradio.chat.model.UserModel;
import com.zallavan.chattyradio.chat.model.event.UpdateDialog;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.ChatDatabaseHelper;
import com.zallavan.chattyradio.messaging.utils.UuidGenerator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The private conversation with the friend in the "ATTR_FRIEND" argument (UserModel JSON): the
 * stored messages, new ones as they arrive, and sending through ConnectXmpp with the backend's push
 * to the friend (SendMessageRequest). A tap on an image opens it full screen.
 */
public class ChatFragment extends Fragment {

    private UserModel friend;
    private UserModel me;
    private MessagesListAdapter<MessageModel> adapter;
    private ChatDatabaseHelper db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // The helper is kept as a field so that later events can clear the unread count.
        db = new ChatDatabaseHelper(getContext());
        // The friend must be read before the title and the history query below use it.
        friend = UserModel.fromJson(getArguments().getString("ATTR_FRIEND"));
        MyInfoModel myInfo = AccountStore.getMyInfo(getContext());
        // Only the id, name and gender are taken from the saved account. getMyInfo gives null when
        // none is saved, so this view needs a chat account to exist.
        me = new UserModel(myInfo.getId(), myInfo.getName(), myInfo.getGender());
        ((TextView) view.findViewById(R.id.chat_title_textView)).setText(friend.getName());
        MessageHolders holders = new MessageHolders()
                .setIncomingTextConfig(CustomIncomingTextMessageViewHolder.class, R.layout.item_incoming_text_message, null)
                .setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_outcoming_text_message, null)
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_incoming_image_message, null)
                .setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_outcoming_image_message, null);
        // ChatKit compares each message's sender with the id passed here to choose incoming or
        // outcoming holders, so me must already be built.
        adapter = new MessagesListAdapter<>(me.getId(), holders,
                (imageView, url, payload) -> Glide.with(imageView).load(url).placeholder(R.drawable.ic_image_default).into(imageView));
        // The true flag makes ChatKit reverse the list before appending it.
        adapter.addToEnd(db.getMessages(friend), true);
        adapter.setOnMessageClickListener(message -> {
            // Only messages with an image URL react to a tap, and text taps do nothing.
            if (message.getImageUrl() != null) {
                startActivity(new Intent(getContext(), FullScreenActivity.class).putExtra("image_url", message.getImageUrl()));
            }
        });
        ((MessagesList) view.findViewById(R.id.messagesList)).setAdapter(adapter);
        ((MessageInput) view.findViewById(R.id.input)).setInputListener(input -> {
            // Each message gets a fresh UUID, so later UpdateDialog events about it can be matched
            // by adapter.update, which looks messages up by id.
            MessageModel message = new MessageModel(UuidGenerator.newUuid(), me, input.toString(), friend);
            // The message is shown before either send runs, and the true flag scrolls the list to
            // it.
            adapter.addToStart(message, true);
            // There are two independent sends. XMPP carries the full message JSON, while the
            // backend request carries only the ids and the plain text.
            ConnectXmpp.sendPrivateMessage(getContext(), MessageModel.toJson(message));
            new SendMessageRequest(getContext(), SendMessageRequest.getLogTag()).sendMessage(me.getId(), friend.getId(), input.toString());
            // Returning true tells MessageInput to accept the input and clear the field.
            return true;
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only between onStart and onStop, so events posted while it is
        // stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** A message of this conversation: a new incoming one, or a sent one whose state changed. */
    @Subscribe
    public void onMessageEvent(UpdateDialog event) {
        MessageModel message = event.getMessageModel();
        // For the user's own messages the counterpart is the receiver, otherwise it is the sender.
        // This way both directions match this conversation.
        UserModel other = message.getUser().getId().equals(me.getId()) ? message.getReceiver() : message.getUser();
        if (other != null && other.getId().equals(friend.getId())) {
            onMain(() -> {
                // update returns false when no bubble has that id. Only then is the message new;
                // it is added, and the unread count is cleared because the conversation is open.
                if (!adapter.update(message)) {
                    adapter.addToStart(message, true);
                    db.clearUnreadMessages(friend);
                }
            });
        }
    }

    /** Events arrive on the posting thread; the views are changed on the main thread. */
    private void onMain(Runnable action) {
        // Once the fragment is detached, getActivity gives null and the event is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }
}
