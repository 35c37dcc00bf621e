/*
 * Runs a private conversation end to end against a local XMPP server and the test backend. The
 * app's account registers and logs in through ConnectXmpp, a second raw Smack connection plays the
 * friend, and a ChatFragment sends a message typed into its input. The test then checks four
 * things: the friend receives the message, the friend's delivery receipt marks it sent in
 * ChatDatabaseHelper, the backend records the push, and a reply reaches the database, the open
 * conversation and PrivateChatFragment's list. Background work is pumped by
 * XmppTestSupport.runServices, and waitFor polls for each asynchronous result.
 */
package com.zallavan.chattyradio.messaging.ui;

import static com.zallavan.chattyradio.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.stfalcon.chatkit.messages.MessageInput;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.TestBackend;
import com.zallavan.chattyradio.auth.RegisterRequest;
import com.zallavan.chattyradio.chat.XmppTestSupport;
import com.zallavan.chattyradio.chat.model.DialogModel;
import com.zallavan.chattyradio.chat.model.MessageModel;
import com.zallavan.chattyradio.chat.model.MyInfoModel;
import com.zallavan.chattyradio.chat.model.UserModel;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.messaging.utils.ChatDatabaseHelper;
import com.zallavan.chattyradio.messaging.utils.XmppClient;
import com.zallavan.chattyradio.social.fragments.PrivateChatFragment;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

/** Private messages between the app's account and another XMPP user (prosody of stubs/xmpp). */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final XmppTestSupport xmpp = new XmppTestSupport();
    private XMPPTCPConnection other;
    private Backend backend;

    /**
     * The backend is started on the test's first line. The second connection is checked for null
     * because the test may stop before creating it.
     */
    @After
    public void tearDown() throws Exception {
        backend.stop();
        xmpp.close();
        if (other != null) {
            other.disconnect();
        }
    }

    /**
     * Puts the friend JSON under "ATTR_FRIEND" and commits with commitNow, so the fragment's view
     * exists as soon as this returns. The conversation list is shown with a null friend.
     */
    private static <F extends Fragment> F show(AppCompatActivity activity, F fragment, String friendJson) {
        Bundle args = new Bundle();
        args.putString("ATTR_FRIEND", friendJson);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void messageSentAndReplyReachBothSides() throws Exception {
        backend = TestBackend.start(context);
        MyInfoModel mine = XmppTestSupport.saveAccount(context, XmppTestSupport.newId("b"));
        ConnectXmpp.xmppRegistration(context, mine.getId(), mine.getName(), mine.getPassword());
        XmppTestSupport.runServices();
        // Registration and login run asynchronously, and services must be run before the login
        // state can reach LOGGED_IN.
        waitFor(() -> ConnectXmpp.getLoginState() == XmppClient.LoginState.LOGGED_IN);
        UserModel friend = new UserModel(XmppTestSupport.newId("a"), "Alice", "f");
        other = XmppTestSupport.otherUser(friend.getId());
        String[] registered = {null};
        // The friend is also registered with the backend. Only the result argument of the callback
        // is kept, and the test waits until it equals "success".
        new RegisterRequest(context, null).register(friend.getId(), "alice@example.com", "Alice", "secret1", "f", "device",
                null, null, null, (result, message, data, code) -> registered[0] = result);
        waitFor(() -> "success".equals(registered[0]));
        // The friend's connection always answers with delivery receipts, and those receipts are
        // what marks the sent message as sent.
        DeliveryReceiptManager.getInstanceFor(other).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        List<String> received = new CopyOnWriteArrayList<>();
        // A CopyOnWriteArrayList is used because Smack's listener thread adds to it while waitFor
        // reads it on the test thread.
        ChatManager.getInstanceFor(other).addIncomingListener((from, message, chat) -> received.add(message.getBody()));

        // Sent from the conversation: the other user gets it, and its receipt marks it sent.
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ChatFragment chat = show(activity, new ChatFragment(), UserModel.toJson(friend));
        // MessageInput's first child is the text field and its second child is the send button, as
        // the cast and the click below assume.
        MessageInput input = chat.getView().findViewById(R.id.input);
        ((EditText) input.getChildAt(0)).setText("hello");
        input.getChildAt(1).performClick();
        XmppTestSupport.runServices();
        waitFor(() -> received.size() == 1);
        // The body travels as MessageModel JSON, so the text is compared after parsing.
        assertEquals("hello", MessageModel.fromJson(received.get(0)).getText());
        ChatDatabaseHelper db = new ChatDatabaseHelper(context);
        // The first stored message with the friend is expected to become sent once the friend's
        // receipt comes back.
        waitFor(() -> db.getMessages(friend).get(0).isSentSuccess());
        // The backend got the push to the friend.
        waitFor(() -> TestBackend.data().contains("\"sender_id\":\"" + mine.getId() + "\",\"message\":\"hello\""));

        // The reply lands in the database, the open conversation and the conversation list.
        MessageModel reply = new MessageModel("reply-1", friend, "hi back", new UserModel(mine.getId(), mine.getName(), "m"));
        // The reply goes to the app's bare JID on "domainname", as a chat-type stanza with a
        // MessageModel JSON body, the same form the app itself sends.
        other.sendStanza(other.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom(mine.getId() + "@domainname"))
                .ofType(Message.Type.chat).setBody(MessageModel.toJson(reply)).build());
        RecyclerView messages = chat.getView().findViewById(R.id.messagesList);
        // Two items means the sent message and the reply are both in the open conversation.
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
        assertEquals(2, db.getMessages(friend).size());
        PrivateChatFragment list = show(activity, new PrivateChatFragment(), null);
        // The list fragment's root view is itself the RecyclerView. Its first dialog is the
        // conversation with the friend, and it should carry the reply as its last message.
        DialogModel dialog = ((DialogsListAdapter<DialogModel>) ((RecyclerView) list.getView()).getAdapter()).getItems().get(0);
        assertEquals("hi back", dialog.getLastMessage().getText());
        assertEquals("Alice", dialog.getDialogName());
    }
}
