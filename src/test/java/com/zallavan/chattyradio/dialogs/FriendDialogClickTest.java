/*
 * Drives the friend sheet that a long press on a conversation row opens, against a chat server
 * reached through XmppTestSupport. The test registers and logs in an account, stores one incoming
 * message so exactly one conversation exists, hosts PrivateChatFragment, and then mutes, blocks
 * and deletes that friend in that order. openSheet is called again before each action, and confirm
 * answers the alert that blocking and deleting raise. Events sent by the client are read back from
 * the support object, which tearDown closes.
 */
package com.zallavan.chattyradio.dialogs;

import static com.zallavan.chattyradio.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.chat.XmppTestSupport;
import com.zallavan.chattyradio.chat.model.MessageModel;
import com.zallavan.chattyradio.chat.model.MyInfoModel;
import com.zallavan.chattyradio.chat.model.UserModel;
import com.zallavan.chattyradio.chat.model.event.BlockEvent;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.messaging.utils.ChatDatabaseHelper;
import com.zallavan.chattyradio.messaging.utils.XmppClient;
import com.zallavan.chattyradio.social.fragments.PrivateChatFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The friend sheet, opened by a long press in the conversation list (prosody of stubs/xmpp). */
@RunWith(RobolectricTestRunner.class)
public class FriendDialogClickTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records events for later lookup with last(type) and holds the connection that tearDown
     * closes.
     */
    private final XmppTestSupport xmpp = new XmppTestSupport();

    @After
    public void tearDown() throws Exception {
        xmpp.close();
    }

    /**
     * The first wait needs exactly one row and no sheet still attached, so a sheet left from the
     * previous action cannot be returned again. After the long press, the sheet is found by its
     * class-name tag.
     */
    private View openSheet(RecyclerView list, FragmentManager fm) throws InterruptedException {
        waitFor(() -> list.getChildCount() == 1 && fm.findFragmentByTag(FriendDialogClick.class.getName()) == null);
        list.getChildAt(0).performLongClick();
        waitFor(() -> fm.findFragmentByTag(FriendDialogClick.class.getName()) != null);
        return fm.findFragmentByTag(FriendDialogClick.class.getName()).getView();
    }

    /**
     * Presses the positive button of the newest dialog, which for block and delete is the
     * confirmation alert.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sheetMutesBlocksAndDeletes() throws Exception {
        // A fresh id keeps this account apart from any earlier run on the same server.
        MyInfoModel mine = XmppTestSupport.saveAccount(context, XmppTestSupport.newId("b"));
        ConnectXmpp.xmppRegistration(context, mine.getId(), mine.getName(), mine.getPassword());
        XmppTestSupport.runServices();
        // The login happens in the background, so the test waits for the logged-in state before
        // anything needs the connection.
        waitFor(() -> ConnectXmpp.getLoginState() == XmppClient.LoginState.LOGGED_IN);
        UserModel friend = new UserModel(XmppTestSupport.newId("a"), "Alice", "f");
        ChatDatabaseHelper db = new ChatDatabaseHelper(context);
        // A message from the friend addressed to this account creates the single conversation the
        // list shows.
        db.saveMessage(new MessageModel("m-1", friend, "hi", new UserModel(mine.getId())));

        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        PrivateChatFragment chats = new PrivateChatFragment();
        FragmentManager fm = activity.getSupportFragmentManager();
        // commitNow builds the fragment's view right away, so getView() is not null on the next
        // line.
        fm.beginTransaction().replace(android.R.id.content, chats).commitNow();
        RecyclerView list = (RecyclerView) chats.getView();

        openSheet(list, fm).findViewById(R.id.mute_dialog_textView).performClick();
        // The mute flag is stored as the string "1" and can be read at once, but the row's
        // indicator is redrawn later, hence the wait.
        assertEquals("1", db.isFriendMuted(friend));
        waitFor(() -> list.getChildAt(0).findViewById(R.id.muteIndicator).getVisibility() == View.VISIBLE);

        openSheet(list, fm).findViewById(R.id.block_friend_textView).performClick();
        confirm();
        // Services run again after the confirm so that the block reaches the server before the
        // test waits for its event.
        XmppTestSupport.runServices();
        waitFor(() -> xmpp.last(BlockEvent.class) != null);
        assertTrue(xmpp.last(BlockEvent.class).isBlocked());
        // The block event must name the friend from the stored message, not the own account.
        assertEquals(friend.getId(), xmpp.last(BlockEvent.class).getUserModel().getId());

        openSheet(list, fm).findViewById(R.id.delete_dialog_textView).performClick();
        confirm();
        // Deleting empties both the on-screen list and the stored dialogs.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(db.getDialogs().isEmpty());
    }
}
