/*
 * Keeps one Smack TCP connection at a time. registerAccount or login only store the credentials,
 * and connect then opens the connection, registers if asked, and logs in. The other public methods
 * work on the roster, the block list, private messages and one joined multi-user room, and report
 * what they find as EventBus events. Listeners attached in newConnection carry incoming presence,
 * chat messages and delivery receipts into the chat database and EventBus. State shared across
 * calls is the connection field, the current room and the pending map. Every online or offline
 * change goes through setOnline.
 */
package com.zallavan.chattyradio.messaging.utils;

import android.content.Context;

import com.zallavan.chattyradio.chat.model.MessageModel;
import com.zallavan.chattyradio.chat.model.RoomModel;
import com.zallavan.chattyradio.chat.model.ServiceModel;
import com.zallavan.chattyradio.chat.model.UserModel;
import com.zallavan.chattyradio.chat.model.event.BlockEvent;
import com.zallavan.chattyradio.chat.model.event.ConnectionEvent;
import com.zallavan.chattyradio.chat.model.event.FriendOnlineStatus;
import com.zallavan.chattyradio.chat.model.event.FriendsStatus;
import com.zallavan.chattyradio.chat.model.event.GroupMembers;
import com.zallavan.chattyradio.chat.model.event.MyOnlineStatus;
import com.zallavan.chattyradio.chat.model.event.Rooms;
import com.zallavan.chattyradio.chat.model.event.Services;
import com.zallavan.chattyradio.chat.model.event.UpdateDialog;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.helpers.SettingsStore;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.roster.AbstractRosterListener;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * The chat's XMPP client (Smack) for ConnectXmpp: one connection to the host and port of the
 * settings, domain "domainname", rooms on conference.domainname. Users are "id@domainname"; message
 * bodies are MessageModel JSON. Results leave through EventBus and ConnectXmpp's loginState and
 * connectionStatus. ConnectXmpp calls the public methods from its request thread, one at a time;
 * they are synchronized as well.
 */
public class XmppClient {

    /**
     * Written to ConnectXmpp.loginState only by setOnline.
     */
    public enum LoginState { LOGGED_IN, LOGGED_OUT }

    /**
     * CONNECTED is set by connect as soon as the socket is up, before login. DISCONNECTED is set
     * only by setOnline(false).
     */
    public enum ConnectionStatus { CONNECTED, DISCONNECTED }

    public static final String DOMAIN = "domainname";
    public static final String CONFERENCE = "conference." + DOMAIN;

    /**
     * Mirrors the last setOnline call: true from a successful login until the next offline report.
     */
    public boolean connected;

    private final Context context;
    /**
     * Null when there is no connection. dropConnection clears it before disconnecting, so onClosed
     * can tell a dropped connection from a lost one.
     */
    private XMPPTCPConnection connection;
    private String username;
    private String name;
    private String password;
    /**
     * One-shot flag: connect copies it and clears it before doing any work, so a registration is
     * attempted at most once per registerAccount call.
     */
    private boolean register;
    /**
     * The single joined room, or null. joinRoom and exitRoom attach and detach the two room
     * listeners on it.
     */
    private MultiUserChat room;
    /** Sent private messages waiting for their delivery receipt, by stanza id. */
    private final Map<String, MessageModel> pending = new ConcurrentHashMap<>();

    /**
     * Kept as one instance so the listener added in newConnection and getFriendsStatus is the same
     * object removeRosterListener removes.
     */
    private final RosterListener rosterListener = new AbstractRosterListener() {
        @Override
        public void presenceChanged(Presence presence) {
            // Each presence change of a roster contact is posted with the sender's local part and
            // whether the presence is available.
            EventBus.getDefault().post(new FriendOnlineStatus(
                    presence.getFrom().getLocalpartOrNull().toString(), presence.isAvailable()));
        }
    };
    /**
     * Any participant presence in the current room reposts the occupant count through
     * postOccupants.
     */
    private final PresenceListener occupantsListener = presence -> postOccupants();
    /**
     * Stored in a field because each evaluation of this::onRoomMessage may create a new object,
     * and exitRoom must remove the same listener joinRoom added.
     */
    private final MessageListener roomMessageListener = this::onRoomMessage;

    public XmppClient(Context context) {
        this.context = context;
    }

    /**
     * Only stores the credentials and the registration flag; nothing is sent until connect runs.
     */
    public synchronized void registerAccount(String username, String name, String password) {
        this.username = username;
        this.name = name;
        this.password = password;
        this.register = true;
    }

    /**
     * Clearing register here stops an earlier registerAccount from being carried into this login.
     */
    public synchronized void login(String username, String password) {
        this.username = username;
        this.password = password;
        this.register = false;
    }

    /**
     * Connects, registers the account in-band when registerAccount asked for it (an existing
     * account is kept), and logs in with the stored credentials.
     */
    public synchronized void connect() {
        // Example: logged in as "a", then login("b", p) and connect. The local part "a" does not
        // equal "b", so the old connection is dropped, a new one is opened, and the client logs in
        // as "b". For the same user already authenticated, connect returns at once.
        boolean registering = register;
        register = false;
        try {
            if (connection != null && connection.isAuthenticated()) {
                if (connection.getUser().getLocalpart().toString().equals(username)) {
                    return;
                }
                dropConnection();
            }
            // A connection that is up but not yet authenticated is reused. Otherwise any stale one
            // is dropped and a fresh one opened.
            if (connection == null || !connection.isConnected()) {
                dropConnection();
                connection = newConnection();
                connection.connect();
                ConnectXmpp.connectionStatus = ConnectionStatus.CONNECTED;
            }
            if (registering) {
                AccountManager accountManager = AccountManager.getInstance(connection);
                accountManager.sensitiveOperationOverInsecureConnection(true);
                // The display name from registerAccount is sent as the account's "name" attribute.
                Map<String, String> attributes = new HashMap<>();
                attributes.put("name", name);
                try {
                    accountManager.createAccount(Localpart.from(username), password, attributes);
                } catch (XMPPException.XMPPErrorException e) {
                    // A conflict means the account already exists, so the method falls through to
                    // login. Any other registration error is rethrown to the outer catch.
                    if (e.getStanzaError().getCondition() != StanzaError.Condition.conflict) {
                        throw e;
                    }
                }
            }
            connection.login(username, password);
            setOnline(true);
        } catch (Exception e) {
            Timber.d("xmpp: connect: error = %s", e.getMessage());
            dropConnection();
            setOnline(false);
        }
    }

    public synchronized void disconnect() {
        // The room is left first, while the connection can still send the leave. The offline
        // report is explicit because dropConnection's close triggers no report from onClosed.
        exitRoom();
        dropConnection();
        setOnline(false);
    }

    /** Logs in again (with the saved account when none was given) if the session was lost. */
    public synchronized void checkConnection() {
        if (connection != null && connection.isAuthenticated()) {
            return;
        }
        // A null username means neither login nor registerAccount ran in this instance, so the
        // saved account is used. Otherwise the last stored credentials, and any pending
        // registration, are reused.
        if (username == null) {
            AccountStore account = AccountStore.getInstance(context);
            login(account.getUserId(), account.getPassword());
        }
        connect();
    }

    public synchronized void setStatus(boolean available) {
        try {
            // With no connection, the NullPointerException falls into the catch and is only
            // logged.
            connection.sendStanza(new Presence(available ? Presence.Type.available : Presence.Type.unavailable));
        } catch (Exception e) {
            Timber.d("xmpp: setStatus: error = %s", e.getMessage());
        }
    }

    /** Saves the roster's friends in the chat database. */
    public synchronized void getFriends() {
        try {
            // Each roster entry becomes a friend row plus its dialog table. No event is posted,
            // and an error partway through leaves the entries before it saved.
            ChatDatabaseHelper db = new ChatDatabaseHelper(context);
            for (RosterEntry entry : Roster.getInstanceFor(connection).getEntries()) {
                UserModel friend = new UserModel(entry.getJid().getLocalpartOrNull().toString(), entry.getName());
                db.addFriend(friend);
                db.createDialogTable(friend);
            }
        } catch (Exception e) {
            Timber.d("xmpp: getFriends: error = %s", e.getMessage());
        }
    }

    /** Posts the presence of every friend and (again) follows their changes. */
    public synchronized void getFriendsStatus() {
        List<FriendOnlineStatus> list = new ArrayList<>();
        try {
            Roster roster = Roster.getInstanceFor(connection);
            // Following resumes here after removeRosterListener, and the snapshot below is taken
            // from the roster's current presences.
            roster.addRosterListener(rosterListener);
            for (RosterEntry entry : roster.getEntries()) {
                list.add(new FriendOnlineStatus(entry.getJid().getLocalpartOrNull().toString(),
                        roster.getPresence(entry.getJid()).isAvailable()));
            }
        } catch (Exception e) {
            Timber.d("xmpp: getFriendsStatus: error = %s", e.getMessage());
        }
        // Posted even after an error, with an empty or partial list.
        EventBus.getDefault().post(new FriendsStatus(list));
    }

    public synchronized void removeRosterListener() {
        try {
            Roster.getInstanceFor(connection).removeRosterListener(rosterListener);
        } catch (Exception e) {
            Timber.d("xmpp: removeRosterListener: error = %s", e.getMessage());
        }
    }

    public synchronized void deleteFriend(String userJson) {
        try {
            Roster roster = Roster.getInstanceFor(connection);
            // userJson is parsed into a UserModel whose JID is looked up in the roster. No
            // matching entry means nothing is removed, and no event is posted either way.
            RosterEntry entry = roster.getEntry(JidCreate.bareFrom(UserModel.fromJson(userJson).getJid()));
            if (entry != null) {
                roster.removeEntry(entry);
            }
        } catch (Exception e) {
            Timber.d("xmpp: deleteFriend: error = %s", e.getMessage());
        }
    }

    public synchronized void blockFriend(String userJson) {
        // Parsed outside the try, so malformed JSON throws to the caller. Otherwise a BlockEvent
        // reports true on success or false on failure.
        UserModel user = UserModel.fromJson(userJson);
        try {
            BlockingCommandManager.getInstanceFor(connection)
                    .blockContacts(Collections.singletonList(JidCreate.from(user.getJid())));
            EventBus.getDefault().post(new BlockEvent(user, true));
        } catch (Exception e) {
            Timber.d("xmpp: blockFriend: error = %s", e.getMessage());
            EventBus.getDefault().post(new BlockEvent(user, false));
        }
    }

    public synchronized void getBlockedFriends() {
        try {
            // One BlockEvent per blocked JID, carrying only its local part. An empty block list
            // posts nothing.
            for (Jid jid : BlockingCommandManager.getInstanceFor(connection).getBlockList()) {
                EventBus.getDefault().post(new BlockEvent(new UserModel(jid.getLocalpartOrNull().toString()), true));
            }
        } catch (Exception e) {
            Timber.d("xmpp: getBlockedFriends: error = %s", e.getMessage());
        }
    }

    /**
     * Sends a MessageModel JSON to its receiver and keeps it in the chat database, unsent until the
     * receiver's delivery receipt arrives; UpdateDialog is posted at both steps.
     */
    public synchronized void sendPrivateMessage(String json) {
        // Saved and shown before sending, so the dialog lists the message as unsent even if
        // sending fails. The receiver is also added to the roster so their presence is followed.
        MessageModel message = MessageModel.fromJson(json);
        new ChatDatabaseHelper(context).saveMessage(message);
        EventBus.getDefault().post(new UpdateDialog(message));
        try {
            EntityBareJid to = JidCreate.entityBareFrom(message.getReceiver().getJid());
            addFriend(to, message.getReceiver().getName());
            Message stanza = connection.getStanzaFactory().buildMessageStanza()
                    .to(to).ofType(Message.Type.chat).setBody(json).build();
            // Registered under the stanza id before sending, so a receipt that arrives immediately
            // still finds the message in onReceipt.
            pending.put(stanza.getStanzaId(), message);
            connection.sendStanza(stanza);
        } catch (Exception e) {
            Timber.d("xmpp: sendPrivateMessage: error = %s", e.getMessage());
        }
    }

    /** Sends a MessageModel JSON to its room; it comes back to the room's listeners. */
    public synchronized void sendGroupMessage(String json) {
        try {
            // The target room comes from the message's RoomModel id. Nothing is stored locally:
            // the room's echo through onRoomMessage marks the message delivered.
            RoomModel roomModel = MessageModel.fromJson(json).getRoomModel();
            MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(roomJid(roomModel.getId())).sendMessage(json);
        } catch (Exception e) {
            Timber.d("xmpp: sendGroupMessage: error = %s", e.getMessage());
        }
    }

    /** Joins a room (its JID or its name on conference.domainname), leaving the current one. */
    public synchronized void joinRoom(String roomName) {
        try {
            MultiUserChat muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(roomJid(roomName));
            // Re-joining the current room only reposts the count. Listeners are attached before
            // createOrJoin so presences arriving during the join are counted. The nickname is the
            // username.
            if (muc != room || !muc.isJoined()) {
                exitRoom();
                // room is set before the join succeeds. After a failed join it is not joined, so
                // the next joinRoom call for it tries again.
                room = muc;
                muc.addParticipantListener(occupantsListener);
                muc.addMessageListener(roomMessageListener);
                MultiUserChat.MucCreateConfigFormHandle handle = muc.createOrJoin(Resourcepart.from(username));
                // A non-null handle means the room was just created. makeInstant accepts the
                // server's default configuration so the room opens.
                if (handle != null) {
                    handle.makeInstant();
                }
            }
            postOccupants();
        } catch (Exception e) {
            Timber.d("xmpp: joinRoom: error = %s", e.getMessage());
        }
    }

    public synchronized void exitRoom() {
        MultiUserChat muc = room;
        // Cleared first, so postOccupants stops reporting even if leaving fails. The listeners are
        // removed whether or not the room was joined.
        room = null;
        if (muc == null) {
            return;
        }
        muc.removeParticipantListener(occupantsListener);
        muc.removeMessageListener(roomMessageListener);
        try {
            if (muc.isJoined()) {
                muc.leave();
            }
        } catch (Exception e) {
            Timber.d("xmpp: exitRoom: error = %s", e.getMessage());
        }
    }

    public synchronized void getRoomUsers(String roomName) {
        List<UserModel> users = new ArrayList<>();
        try {
            // Each occupant's resource part (its room nickname) becomes a UserModel. GroupMembers
            // is posted even on error, possibly empty.
            for (EntityFullJid occupant : MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(roomJid(roomName)).getOccupants()) {
                users.add(new UserModel(occupant.getResourcepart().toString()));
            }
        } catch (Exception e) {
            Timber.d("xmpp: getRoomUsers: error = %s", e.getMessage());
        }
        EventBus.getDefault().post(new GroupMembers(users));
    }

    public synchronized void getServices() {
        List<ServiceModel> services = new ArrayList<>();
        try {
            MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
            for (DomainBareJid service : manager.getMucServiceDomains()) {
                // Each multi-user chat service domain becomes a ServiceModel with the domain
                // string in three places, 0, and the number of rooms it hosts. Services is posted
                // even on error.
                services.add(new ServiceModel(service.toString(), service.toString(), 0,
                        manager.getRoomsHostedBy(service).size(), service.toString()));
            }
        } catch (Exception e) {
            Timber.d("xmpp: getServices: error = %s", e.getMessage());
        }
        EventBus.getDefault().post(new Services(services));
    }

    public synchronized void getRooms(String serviceName) {
        List<RoomModel> rooms = new ArrayList<>();
        try {
            MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
            // A null serviceName falls back to CONFERENCE. Each hosted room costs one extra
            // room-info request, and the RoomModel takes the full JID as id and the local part as
            // the last argument.
            DomainBareJid service = JidCreate.domainBareFrom(serviceName == null ? CONFERENCE : serviceName);
            for (EntityBareJid jid : manager.getRoomsHostedBy(service).keySet()) {
                RoomInfo info = manager.getRoomInfo(jid);
                rooms.add(new RoomModel(jid.toString(), info.getName(), info.getDescription(), info.getSubject(),
                        0, info.getOccupantsCount(), info.isPasswordProtected(), jid.getLocalpart().toString()));
            }
        } catch (Exception e) {
            Timber.d("xmpp: getRooms: error = %s", e.getMessage());
        }
        EventBus.getDefault().post(new Rooms(rooms));
    }

    private XMPPTCPConnection newConnection() throws Exception {
        SettingsStore.Settings settings = SettingsStore.getInstance(context).getSettings();
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN)
                .setHost(settings.getXmppHost())
                .setPort(settings.getXmppPort())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build());
        // The listener captures c so onClosed can ignore closes of a connection that has already
        // been replaced.
        c.addConnectionListener(new ConnectionListener() {
            @Override
            public void connectionClosed() {
                onClosed(c);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                onClosed(c);
            }
        });
        // Listeners are attached before connect so no early stanza is missed. accept_all accepts
        // every incoming subscription request, which addFriend relies on from the other side.
        Roster.getInstanceFor(c).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        Roster.getInstanceFor(c).addRosterListener(rosterListener);
        ChatManager.getInstanceFor(c).addIncomingListener((from, message, chat) -> onPrivateMessage(from, message));
        DeliveryReceiptManager receipts = DeliveryReceiptManager.getInstanceFor(c);
        // Incoming receipt requests are always answered. Outgoing messages get a receipt request
        // added, and the receipts that come back go to onReceipt.
        receipts.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        receipts.autoAddDeliveryReceiptRequests();
        receipts.addReceiptReceivedListener((from, to, receiptId, receipt) -> onReceipt(receiptId));
        return c;
    }

    /** Closes the current connection without reporting it (the caller sets the state). */
    private void dropConnection() {
        XMPPTCPConnection c = connection;
        // Nulled before disconnect, so the connectionClosed callback sees a different connection
        // and reports nothing.
        connection = null;
        if (c != null) {
            c.disconnect();
        }
    }

    /** A loss of the current connection; closing a dropped one reports nothing. */
    private void onClosed(XMPPTCPConnection c) {
        if (c == connection) {
            setOnline(false);
        }
    }

    private void setOnline(boolean online) {
        // Going online never touches connectionStatus, which connect sets itself. MyOnlineStatus
        // is posted on every call, even when the state is unchanged.
        connected = online;
        ConnectXmpp.loginState = online ? LoginState.LOGGED_IN : LoginState.LOGGED_OUT;
        if (!online) {
            ConnectXmpp.connectionStatus = ConnectionStatus.DISCONNECTED;
        }
        EventBus.getDefault().post(new MyOnlineStatus(online));
    }

    private void onPrivateMessage(EntityBareJid from, Message stanza) {
        try {
            // Bodies are expected to be MessageModel JSON. A body that fails to parse is only
            // logged. The sender is added to the roster under the name carried in the message.
            MessageModel message = MessageModel.fromJson(stanza.getBody());
            new ChatDatabaseHelper(context).saveMessage(message);
            addFriend(from, message.getUser().getName());
            EventBus.getDefault().post(new UpdateDialog(message));
        } catch (Exception e) {
            Timber.d("xmpp: incoming message: error = %s", e.getMessage());
        }
    }

    private void onReceipt(String receiptId) {
        // The receipt id matches the stanza id stored in sendPrivateMessage. remove means a
        // duplicate or unknown receipt finds null and does nothing.
        MessageModel message = pending.remove(receiptId);
        if (message != null) {
            message.setSentSuccess(true);
            new ChatDatabaseHelper(context).saveMessage(message);
            EventBus.getDefault().post(new UpdateDialog(message));
        }
    }

    /** Posts a room message as the MessageModel itself; coming back from the room, it is delivered. */
    private void onRoomMessage(Message stanza) {
        try {
            MessageModel message = MessageModel.fromJson(stanza.getBody());
            message.setSentSuccess(true);
            EventBus.getDefault().post(message);
        } catch (Exception e) {
            Timber.d("xmpp: room message: error = %s", e.getMessage());
        }
    }

    /**
     * Posts the occupant count and room JID of the current room only. With no room, nothing is
     * posted.
     */
    private void postOccupants() {
        MultiUserChat muc = room;
        if (muc != null) {
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__ROOM_OCCUPANTS_UPDATED",
                    String.valueOf(muc.getOccupantsCount()), muc.getRoom().toString()));
        }
    }

    /** A friend's presence is followed through the roster (both sides accept subscriptions). */
    private void addFriend(BareJid jid, String friendName) {
        // Only JIDs not yet in the roster get an entry, with no groups, plus a subscription
        // request. Errors are logged and never reach the caller.
        try {
            Roster roster = Roster.getInstanceFor(connection);
            if (roster.getEntry(jid) == null) {
                roster.createItemAndRequestSubscription(jid, friendName, null);
            }
        } catch (Exception e) {
            Timber.d("xmpp: addFriend: error = %s", e.getMessage());
        }
    }

    private static EntityBareJid roomJid(String roomName) throws Exception {
        return JidCreate.entityBareFrom(roomName.contains("@") ? roomName : roomName + "@" + CONFERENCE);
    }
}
