/*
 * Tests a channel's group chat against a local XMPP server. The app account logs in through
 * ConnectXmpp, a raw Smack connection creates the room as a second occupant, and a
 * ChatRoomFragment placed in a chat_frame container joins it. The test checks the occupant-count
 * event and that the other occupant's message appears. It then taps that message's avatar to open
 * RoomMessageDialogClick, where copy fills the clipboard and private chat replaces the room screen
 * with a ChatFragment for the sender. XmppTestSupport records connection events and runs services,
 * and waitFor polls for asynchronous results.
 */
package com.zallavan.chattyradio.social.fragments;

import static com.zallavan.chattyradio.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.chat.XmppTestSupport;
import com.zallavan.chattyradio.chat.model.MessageModel;
import com.zallavan.chattyradio.chat.model.MyInfoModel;
import com.zallavan.chattyradio.chat.model.RoomModel;
import com.zallavan.chattyradio.chat.model.UserModel;
import com.zallavan.chattyradio.chat.model.event.ConnectionEvent;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.dialogs.RoomMessageDialogClick;
import com.zallavan.chattyradio.messaging.ui.ChatFragment;
import com.zallavan.chattyradio.messaging.utils.XmppClient;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel's room chat (prosody of stubs/xmpp): occupant count, messages, the room message sheet. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final XmppTestSupport xmpp = new XmppTestSupport();
    private XMPPTCPConnection other;

    /**
     * The second connection is checked for null because the test may stop before creating it.
     */
    @After
    public void tearDown() throws Exception {
        xmpp.close();
        if (other != null) {
            other.disconnect();
        }
    }

    @Test
    public void joinShowsCountAndMessageTapOffersChatReportCopy() throws Exception {
        MyInfoModel mine = XmppTestSupport.saveAccount(context, XmppTestSupport.newId("b"));
        ConnectXmpp.xmppRegistration(context, mine.getId(), mine.getName(), mine.getPassword());
        XmppTestSupport.runServices();
        waitFor(() -> ConnectXmpp.getLoginState() == XmppClient.LoginState.LOGGED_IN);
        String liveId = XmppTestSupport.newId("live");
        // The room JID joins a fresh id with the "conference.domainname" service, so every run
        // uses a new room.
        String roomJid = liveId + "@conference.domainname";
        RoomModel room = new RoomModel(roomJid, "Live", "Live", "Live", 30, 1, false, liveId);
        UserModel sender = new UserModel(XmppTestSupport.newId("a"), "Alice", "f");
        other = XmppTestSupport.otherUser(sender.getId());
        MultiUserChat otherRoom = MultiUserChatManager.getInstanceFor(other).getMultiUserChat(JidCreate.entityBareFrom(roomJid));
        // Because the id is fresh, createOrJoin creates the room rather than joining it.
        // makeInstant accepts the default configuration so the app's account can then join.
        otherRoom.createOrJoin(Resourcepart.from(sender.getId())).makeInstant();

        // The room screen in the live screen's chat frame joins the room: two occupants.
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // The fragment sits in a container with the chat_frame id because starting a private chat
        // later replaces whatever is in that frame.
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.chat_frame);
        activity.setContentView(frame);
        ChatRoomFragment fragment = new ChatRoomFragment();
        Bundle args = new Bundle();
        args.putString("ATTR_ROOM", RoomModel.toJson(room));
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.chat_frame, fragment).commitNow();
        XmppTestSupport.runServices();
        // The event value is the occupant count as a string. "2" means both the app account and
        // the other user are in the room.
        waitFor(() -> xmpp.last(ConnectionEvent.class) != null && "2".equals(xmpp.last(ConnectionEvent.class).getValue()));
        assertEquals("BROADCAST__ROOM_OCCUPANTS_UPDATED", xmpp.last(ConnectionEvent.class).getEvent());
        assertEquals(roomJid, xmpp.last(ConnectionEvent.class).getRoomName());

        // Another occupant's message shows; a tap on it offers private chat, report and copy.
        otherRoom.sendMessage(MessageModel.toJson(new MessageModel("m-1", sender, "hello room", room)));
        RecyclerView list = fragment.getView().findViewById(R.id.messagesList);
        // One laid-out row in the RecyclerView means the message is displayed.
        waitFor(() -> list.getChildCount() == 1);
        FragmentManager fm = activity.getSupportFragmentManager();
        // The sheet is opened by tapping the message's avatar.
        list.getChildAt(0).findViewById(R.id.messageUserAvatar).performClick();
        waitFor(() -> fm.findFragmentByTag(RoomMessageDialogClick.class.getName()) != null);
        View sheet = fm.findFragmentByTag(RoomMessageDialogClick.class.getName()).getView();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.start_chat_linearlayout).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.report_message_textView).getVisibility());
        // Copy is expected to put the message text on the clipboard, not the JSON body.
        sheet.findViewById(R.id.copy_message_textView).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello room", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A fresh sheet is opened and its private chat row is tapped. The room screen in
        // chat_frame should then give way to a ChatFragment whose friend JSON contains the
        // sender's id.
        list.getChildAt(0).findViewById(R.id.messageUserAvatar).performClick();
        waitFor(() -> fm.findFragmentByTag(RoomMessageDialogClick.class.getName()) != null);
        fm.findFragmentByTag(RoomMessageDialogClick.class.getName()).getView().findViewById(R.id.start_chat_linearlayout).performClick();
        waitFor(() -> fm.findFragmentById(R.id.chat_frame) instanceof ChatFragment);
        assertTrue(fm.findFragmentById(R.id.chat_frame).getArguments().getString("ATTR_FRIEND").contains(sender.getId()));
    }
}
