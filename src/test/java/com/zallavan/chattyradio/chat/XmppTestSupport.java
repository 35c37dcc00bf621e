/*
 * Test helper shared by the chat tests. Constructing an instance registers it on the default
 * EventBus. close() must be called after each test: it unregisters the instance and resets
 * ConnectXmpp's static client and login state, which would otherwise carry over to the next test.
 * Tests call a ConnectXmpp entry point, then runServices() to execute the queued intents, then
 * poll events or last() until the expected event arrives.
 */
package com.zallavan.chattyradio.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.zallavan.chattyradio.chat.model.MyInfoModel;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.XmppClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * For the chat tests, against the prosody of stubs/xmpp (127.0.0.1:5222): runs the ConnectXmpp
 * intents the app started (Robolectric does not run started services), records EventBus events,
 * makes other XMPP users as plain Smack clients, and drops the shared client after a test.
 */
public final class XmppTestSupport {

    /** Every event posted while registered. */
    public final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * With EventBus's default event inheritance, a subscriber for Object receives every event
     * type, on the posting thread. Services post from other threads while tests read the list,
     * which is why events is a CopyOnWriteArrayList.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    public XmppTestSupport() {
        // Registering here means a field initialiser starts recording before any test code runs;
        // registering the same instance a second time makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    public <T> T last(Class<T> type) {
        // The scan starts from the newest event, so the latest instance of the type wins; null
        // means none has arrived yet, which tests poll on.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) {
                return type.cast(events.get(i));
            }
        }
        return null;
    }

    /** Runs the ConnectXmpp intents started so far (they handle them in turn, off the test thread). */
    public static void runServices() {
        Intent intent;
        // Each pending start is dequeued. Intents for other services are dropped, and each
        // ConnectXmpp intent gets a new service, created and given startCommand with flags 0 and
        // start id 1.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(ConnectXmpp.class.getName())) {
                Robolectric.buildService(ConnectXmpp.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Saves the app's account, as a login or a guest start does. */
    public static MyInfoModel saveAccount(Context context, String id) {
        // The password follows the same "pw-" plus id rule as otherUser.
        MyInfoModel me = new MyInfoModel(id, id + "@example.com", "Name " + id, "pw-" + id, "m", "", "20240101000000");
        AccountStore.saveMyInfo(context, me);
        AccountStore.setLoggedIn(context, true);
        return me;
    }

    /** Another user: registered and logged in through plain Smack. */
    public static XMPPTCPConnection otherUser(String id) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("domainname").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect();
        AccountManager accounts = AccountManager.getInstance(c);
        // With security disabled the connection is plain, so registration must be allowed over an
        // insecure connection explicitly.
        accounts.sensitiveOperationOverInsecureConnection(true);
        // createAccount throws if the name is already taken, which newId's suffix makes unlikely;
        // the caller owns the returned connection and must disconnect it.
        accounts.createAccount(Localpart.from(id), "pw-" + id, new HashMap<>());
        c.login(id, "pw-" + id);
        return c;
    }

    /** Unregisters, and disconnects and forgets ConnectXmpp's shared client. */
    public void close() throws Exception {
        EventBus.getDefault().unregister(this);
        // xmppClient is a private static field, reached by reflection and read from the class
        // because no instance is involved.
        Field field = ConnectXmpp.class.getDeclaredField("xmppClient");
        field.setAccessible(true);
        XmppClient client = (XmppClient) field.get(null);
        if (client != null) {
            client.disconnect();
        }
        // Clearing the field and loginState leaves no client or login state from this test for the
        // next one.
        field.set(null, null);
        ConnectXmpp.loginState = null;
    }

    public static String newId(String prefix) {
        // The System.nanoTime suffix makes each call's id differ within a run, so account names do
        // not collide on the server.
        return prefix + System.nanoTime();
    }
}
