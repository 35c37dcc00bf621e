/*
 * Runs the ConnectXmpp login flows end to end and reads their results from MyOnlineStatus events
 * and the shared login state. Every step follows one order: call a ConnectXmpp entry point, run
 * the queued service intents, then poll until the expected status event arrives. The
 * XmppTestSupport field records events from construction and is closed after each test, so the
 * static client does not leak between tests.
 */
package com.zallavan.chattyradio.chat.services;

import static com.zallavan.chattyradio.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.zallavan.chattyradio.chat.XmppTestSupport;
import com.zallavan.chattyradio.chat.model.MyInfoModel;
import com.zallavan.chattyradio.chat.model.event.MyOnlineStatus;
import com.zallavan.chattyradio.messaging.utils.XmppClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login and registration through ConnectXmpp and XmppClient against the prosody of stubs/xmpp. */
@RunWith(RobolectricTestRunner.class)
public class ConnectXmppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final XmppTestSupport xmpp = new XmppTestSupport();

    @After
    public void tearDown() throws Exception {
        xmpp.close();
    }

    @Test
    public void guestRegistersAndComesOnline() throws Exception {
        MyInfoModel guest = XmppTestSupport.saveAccount(context, XmppTestSupport.newId("guest"));
        // Registration with the saved account's id, name and password must end with an online
        // status and LOGGED_IN.
        ConnectXmpp.xmppRegistration(context, guest.getId(), guest.getName(), guest.getPassword());
        XmppTestSupport.runServices();
        waitFor(() -> xmpp.last(MyOnlineStatus.class) != null);
        assertEquals(true, xmpp.last(MyOnlineStatus.class).isOnline());
        assertEquals(XmppClient.LoginState.LOGGED_IN, ConnectXmpp.getLoginState());

        // A later launch logs the same account in again with the saved id.
        ConnectXmpp.disconnectConnection(context);
        XmppTestSupport.runServices();
        // last() returns the newest status, so the earlier online event cannot end this wait; only
        // an offline event that comes after it can.
        waitFor(() -> !xmpp.last(MyOnlineStatus.class).isOnline());
        ConnectXmpp.xmppLogin(context);
        XmppTestSupport.runServices();
        waitFor(() -> xmpp.last(MyOnlineStatus.class).isOnline());

        // A reconnect goes offline, then logs in again.
        int from = xmpp.events.size();
        ConnectXmpp.reconnectConnection(context);
        XmppTestSupport.runServices();
        waitFor(() -> xmpp.events.stream().skip(from).filter(MyOnlineStatus.class::isInstance).count() >= 2
                && xmpp.last(MyOnlineStatus.class).isOnline());
        assertEquals(XmppClient.LoginState.LOGGED_IN, ConnectXmpp.getLoginState());
    }

    @Test
    public void failedLoginLeavesLoggedOut() throws Exception {
        // A fresh id that was never registered, together with a wrong password, makes the login
        // fail.
        ConnectXmpp.xmppLoginCancelable(context, XmppTestSupport.newId("nobody"), "wrong", true);
        XmppTestSupport.runServices();
        waitFor(() -> xmpp.last(MyOnlineStatus.class) != null);
        assertFalse(xmpp.last(MyOnlineStatus.class).isOnline());
        // The failed login must leave an offline status as the last event and LOGGED_OUT as the
        // state.
        assertEquals(XmppClient.LoginState.LOGGED_OUT, ConnectXmpp.getLoginState());
    }
}
