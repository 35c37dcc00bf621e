/*
 * Builds a chatkit message list for one room, with the signed-in user as sender. Room membership
 * follows the lifecycle: onStart registers for events and joins, a MyOnlineStatus that is online
 * joins again, and onDestroy leaves. Sending only hands the message JSON to ConnectXmpp and adds
 * nothing locally, so sent text appears when the room echoes it back as a MessageModel event.
 * Events are handled only between onStart and onStop, so messages that arrive while the fragment
 * is stopped are not shown.
 */
package com.zallavan.chattyradio.social.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.chat.adapter.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.zallavan.chattyradio.chat.adapter.holders.messages.RoomCustomIncomingTextMessageViewHolder;
import com.zallavan.chattyradio.chat.model.MessageModel;
import com.zallavan.chattyradio.chat.model.MyInfoModel;
import com.zallavan.chattyradio.chat.model.RoomModel;
import com.zallavan.chattyradio.chat.model.UserModel;
import com.zallavan.chattyradio.chat.model.event.MyOnlineStatus;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.dialogs.DialogFragmentLauncher;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.UuidGenerator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The chat of the room in the "ATTR_ROOM" argument (RoomModel JSON): joined while shown (again
 * when the login completes), its messages as they come from the room, sending through
 * ConnectXmpp. A tap on a message opens the room message sheet.
 */
public class ChatRoomFragment extends Fragment {

    private RoomModel room;
    private UserModel me;
    private MessagesListAdapter<MessageModel> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_room, container, false);
        // The arguments must hold ATTR_ROOM; without arguments this throws NullPointerException.
        room = RoomModel.fromJson(getArguments().getString("ATTR_ROOM"));
        MyInfoModel myInfo = AccountStore.getMyInfo(getContext());
        // The id of me is the adapter's sender id, which chatkit uses to show messages from that
        // id as outgoing.
        me = new UserModel(myInfo.getId(), myInfo.getName(), myInfo.getGender());
        RoomCustomIncomingTextMessageViewHolder.RoomMessageListenerHolder payload = new RoomCustomIncomingTextMessageViewHolder.RoomMessageListenerHolder();
        // A long press on a message does nothing.
        payload.listener = new RoomCustomIncomingTextMessageViewHolder.RoomMessageClickListener() {
            @Override
            public void onMessageClick(MessageModel message) {
                DialogFragmentLauncher.showUserInfo(getActivity(), me, message, getFragmentManager());
            }

            @Override
            public void onMessageLongClick(MessageModel message) {
            }
        };
        MessageHolders holders = new MessageHolders()
                .setIncomingTextConfig(RoomCustomIncomingTextMessageViewHolder.class, R.layout.item_room_incoming_text_message, payload)
                .setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_outcoming_text_message, null);
        adapter = new MessagesListAdapter<>(me.getId(), holders,
                (imageView, url, p) -> Glide.with(imageView).load(url).placeholder(R.drawable.ic_account_default).into(imageView));
        ((MessagesList) view.findViewById(R.id.messagesList)).setAdapter(adapter);
        ((MessageInput) view.findViewById(R.id.input)).setInputListener(input -> {
            // Returning true lets chatkit clear the input field after sending.
            ConnectXmpp.sendGroupMessage(getContext(), MessageModel.toJson(new MessageModel(UuidGenerator.newUuid(), me, input.toString(), room)));
            return true;
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Joining at every start rather than once in onCreateView rejoins the room after the
        // screen comes back from the background.
        ConnectXmpp.joinChatRoom(getContext(), room.getId());
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // exitChatRoom takes no room id; the room is left once per fragment, not at each onStop.
        ConnectXmpp.exitChatRoom(getContext());
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(MyOnlineStatus event) {
        if (event.isOnline()) {
            ConnectXmpp.joinChatRoom(getContext(), room.getId());
        }
    }

    /** A message from the room (own ones come back from it too). */
    @Subscribe
    public void onMessageEvent(MessageModel message) {
        // Messages of other rooms, or without a room, are ignored. For this room, a message the
        // adapter already holds is updated in place, and a new one is added at the start with a
        // scroll to it.
        if (message.getRoomModel() != null && room.getId().equals(message.getRoomModel().getId())) {
            onMain(() -> {
                if (!adapter.update(message)) {
                    adapter.addToStart(message, true);
                }
            });
        }
    }

    /** Events arrive on the posting thread; the views are changed on the main thread. */
    private void onMain(Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }
}
