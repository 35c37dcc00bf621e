/*
 * Turns app requests into XMPP client calls through Android service starts. Each static helper
 * packs a SERVICE_CODE value and its extras into an intent and calls startService. onStartCommand
 * hands the intent to a single-thread executor, where handleIntent dispatches on the code to one
 * static XmppClient, created on first use. Most actions run only while getLoginState reports
 * LOGGED_IN, so callers must log in first. Registration, disconnect, connection checks and private
 * messages skip that gate, and login uses the inverse check. In this class only the disconnect
 * branch writes loginState, and both public status fields are read through getters that turn null
 * into a default.
 */
package com.zallavan.chattyradio.chat.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.ServiceBinder;
import com.zallavan.chattyradio.messaging.utils.XmppClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Every request reaches this service as an intent holding a SERVICE_CODE action plus its attribute
 * extras. Requests are handled off the main thread, one at a time, in the order they were started.
 * The client, login state and connection status are static and shared by every start of the
 * service.
 */
public class ConnectXmpp extends Service {

    /**
     * Extra key whose value selects the action in handleIntent. An intent without it is dropped
     * before any client is created.
     */
    private static final String SERVICE_CODE = "SERVICE_CODE";

    /**
     * Extra keys for request arguments. A helper and its switch branch must use the same key, or
     * the branch reads null for strings or the given default for booleans.
     */
    private static final String ATTR_EMAIL = "ATTR_EMAIL";
    private static final String ATTR_PASSWORD = "ATTR_PASSWORD";
    private static final String ATTR_NAME = "ATTR_NAME";
    private static final String ATTR_SERIVCE = "ATTR_SERIVCE";
    private static final String ATTR_ROOM = "ATTR_ROOM";
    private static final String ATTR_FRIEND = "ATTR_FRIEND";
    private static final String ATTR_MESSAGE = "ATTR_MESSAGE";
    private static final String ATTR_MY_STATUS = "ATTR_MY_STATUS";
    private static final String ATTR_ISCANCABLE = "ATTR_ISCANCABLE";


    /**
     * Action values stored under SERVICE_CODE and matched by the switch in handleIntent. A value
     * that no case matches is ignored without any error or log.
     */
    private static final String SERVICE_CODE_LOGIN = "SERVICE_CODE_LOGIN";
    private static final String SERVICE_CODE_REGISTER = "SERVICE_CODE_REGISTER";
    private static final String SERVICE_CODE_GET_SERVICES = "SERVICE_CODE_GET_SERVICES";
    private static final String SERVICE_CODE_GET_ROOMS = "SERVICE_CODE_GET_ROOMS";
    private static final String SERVICE_CODE_DISCONNECT_CONNECTION = "SERVICE_CODE_DISCONNECT_CONNECTION";
    private static final String SERVICE_CODE_GET_FRIENDS = "SERVICE_CODE_GET_FRIENDS";
    private static final String SERVICE_CODE_GET_FRIENDS_STATUS = "SERVICE_CODE_GET_FRIENDS_STATUS";
    private static final String SERVICE_CODE_GET_FRIEND_MESSAGES = "SERVICE_CODE_GET_FRIEND_MESSAGES";
    private static final String SERVICE_CODE_JOIN_ROOM = "SERVICE_CODE_JOIN_ROOM";
    private static final String SERVICE_CODE_EXIT_ROOM = "SERVICE_CODE_EXIT_ROOM";
    private static final String SERVICE_CODE_DELETE_FRIEND = "SERVICE_CODE_DELETE_FRIEND";
    private static final String SERVICE_CODE_SEND_PRIVATE_MESSAGE = "SERVICE_CODE_SEND_PRIVATE_MESSAGE";
    private static final String SERVICE_CODE_SEND_GROUP_MESSAGE = "SERVICE_CODE_SEND_GROUP_MESSAGE";
    private static final String SERVICE_CODE_SET_STATUS = "SERVICE_CODE_SET_STATUS";
    private static final String SERVICE_CODE_GET_ROOM_USERS = "SERVICE_CODE_GET_ROOM_USERS";
    private static final String SERVICE_CODE_REMOVE_ROSTER_LISTENER = "SERVICE_CODE_REMOVE_ROSTER_LISTENER";
    private static final String SERVICE_CODE_CHECK_CONNECTION = "SERVICE_CODE_CHECK_CONNECTION";
    private static final String SERVICE_CODE_BLOCK_FRIEND = "SERVICE_CODE_BLOCK_FRIEND";
    private static final String SERVICE_CODE_GET_BLOCKED_FRIENDS = "SERVICE_CODE_GET_BLOCKED_FRIENDS";
    /**
     * Shared login state that gates almost every branch of handleIntent. It is public, so it can
     * be assigned from outside this class. A null value counts as LOGGED_OUT through
     * getLoginState.
     */
    public static XmppClient.LoginState loginState;
    /**
     * One client shared by all service starts, created lazily with the service as its Context. It
     * is kept static so every start reuses it, and the annotation silences the lint warning about
     * a static field holding a Context.
     */
    @SuppressLint("StaticFieldLeak")
    private static XmppClient xmppClient;
    /** Handles the requests of every start in turn. */
    private static final ExecutorService requests = Executors.newSingleThreadExecutor();
    /**
     * Public shared connection status. This class only reads it, through getConnectionStatus.
     */
    public static XmppClient.ConnectionStatus connectionStatus;

    /**
     * Queues a disconnect. Like every helper here, a null Context makes the call do nothing, and
     * any exception from building or starting the intent is logged at debug level and swallowed,
     * so the caller gets no failure signal.
     */
    public static void disconnectConnection(Context activity) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_DISCONNECT_CONNECTION);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: disconnectConnection: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Queues a request for the client to check its connection. This action runs whatever the login
     * state is.
     */
    public static void checkConnection(Context activity) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_CHECK_CONNECTION);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: checkConnection: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Queues a disconnect and then a login as two separate intents. They are handled in that
     * order, so the login runs after the disconnect completes.
     */
    public static void reconnectConnection(Context activity) {
        if (activity != null) {
            try {
                disconnectConnection(activity);
                xmppLogin(activity);
            } catch (Exception e) {
                Timber.d("xmpp: reconnectConnection: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Queues a friend-status request. handleIntent drops it unless the user is logged in when the
     * intent is handled, not when it was queued.
     */
    public static void getFriendsStatus(Context activity) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_GET_FRIENDS_STATUS);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: getFriendsStatus: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Queues removal of the roster listener, which is acted on only while LOGGED_IN.
     */
    public static void removeRosterListener(Context activity) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_REMOVE_ROSTER_LISTENER);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: removeRosterListener: error = %s", e.getMessage());
            }
        }
    }

    /**
     * The value of friend becomes the ATTR_FRIEND extra read by the block action.
     */
    public static void blockFriend(Context activity, String friend) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(ATTR_FRIEND, friend);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_BLOCK_FRIEND);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: blockFriend: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Queues leaving a room. No room name is sent, so exitRoom on the client receives no room
     * argument.
     */
    public static void exitChatRoom(Context activity) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_EXIT_ROOM);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: exitChatRoom: error = %s", e.getMessage());
            }
        }
    }

    /**
     * The flag travels as the ATTR_MY_STATUS extra and is applied only if the user is LOGGED_IN
     * when the request is handled.
     */
    public static void setStatus(Context activity, boolean status) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(ATTR_MY_STATUS, status);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_SET_STATUS);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: setStatus: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Uses the same extra key as blockFriend. The delete branch passes ATTR_FRIEND to the client
     * unchanged, including a null.
     */
    public static void deleteFriend(Context activity, String friend) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(ATTR_FRIEND, friend);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_DELETE_FRIEND);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: deleteFriend: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Maps a null loginState to LOGGED_OUT. In a fresh process loginState is null, so a join-room
     * request only logs and then does nothing.
     */
    public static XmppClient.LoginState getLoginState() {
        if (loginState == null) {
            return XmppClient.LoginState.LOGGED_OUT;
        }
        return loginState;
    }

    /**
     * Credentials (the account id as the XMPP username, and the password) are read from
     * AccountStore at call time. No cancelable flag is sent, so the
     * request is skipped while already LOGGED_IN.
     */
    public static void xmppLogin(Context activity) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                // AccountStore is read here, on the caller's thread, so the intent carries the
                // credentials as they are now rather than when the login runs.
                intent.putExtra(ATTR_EMAIL, AccountStore.getInstance(activity).getUserId());
                intent.putExtra(ATTR_PASSWORD, AccountStore.getInstance(activity).getPassword());
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_LOGIN);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: xmppLogin: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Takes caller-supplied credentials. The isCancelable value decides whether handleIntent logs
     * in again over an existing LOGGED_IN session, and passing false gives the same gating as
     * xmppLogin.
     */
    public static void xmppLoginCancelable(Context activity, String username, String password, boolean isCancelable) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(ATTR_EMAIL, username);
                intent.putExtra(ATTR_PASSWORD, password);
                intent.putExtra(ATTR_ISCANCABLE, isCancelable);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_LOGIN);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: xmppLogin: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Registers using the stored account id, name and password, read from AccountStore when the
     * intent is built. The register branch is not gated on login state.
     */
    public static void xmppRegistration(Context activity) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(ATTR_EMAIL, AccountStore.getInstance(activity).getUserId());
                intent.putExtra(ATTR_NAME, AccountStore.getInstance(activity).getName());
                intent.putExtra(ATTR_PASSWORD, AccountStore.getInstance(activity).getPassword());
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_REGISTER);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: xmppRegistration: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Works like the no-argument overload but with caller-supplied values. The username travels
     * under the ATTR_EMAIL key.
     */
    public static void xmppRegistration(Context activity, String username, String name, String password) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(ATTR_EMAIL, username);
                intent.putExtra(ATTR_NAME, name);
                intent.putExtra(ATTR_PASSWORD, password);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_REGISTER);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: xmppRegistration: error = %s", e.getMessage());
            }
        }
    }

    /**
     * json is passed through untouched as ATTR_MESSAGE. Unlike the group send, the private branch
     * hands it to the client without checking login state.
     */
    public static void sendPrivateMessage(Context activity, String json) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_SEND_PRIVATE_MESSAGE);
                intent.putExtra(ATTR_MESSAGE, json);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: sendPrivateMessage: error = %s", e.getMessage());
            }
        }
    }

    /**
     * The group send is dropped unless the user is LOGGED_IN when it is handled, and nothing tells
     * the caller it was dropped.
     */
    public static void sendGroupMessage(Context activity, String json) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(ATTR_MESSAGE, json);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_SEND_GROUP_MESSAGE);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: sendGroupMessage: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Maps a null connectionStatus to DISCONNECTED, since this class never assigns that field
     * itself.
     */
    public static XmppClient.ConnectionStatus getConnectionStatus() {
        if (connectionStatus == null) {
            return XmppClient.ConnectionStatus.DISCONNECTED;
        }
        return connectionStatus;
    }

    /**
     * The room name travels under ATTR_ROOM, and the join runs only while LOGGED_IN.
     */
    public static void joinChatRoom(Context activity, String roomName) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, ConnectXmpp.class);
                intent.putExtra(ATTR_ROOM, roomName);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_JOIN_ROOM);
                activity.startService(intent);
            } catch (Exception e) {
                Timber.d("xmpp: joinChatRoom: error = %s", e.getMessage());
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Dispatches one queued intent to the shared client. Each LOGGED_IN check reads the state at
     * this moment, so a request queued right after a login is still skipped if loginState is not
     * yet LOGGED_IN when it is reached.
     */
    private void handleIntent(final Intent intent) {
        // Because onStartCommand returns START_STICKY, the system may restart the service with a
        // null intent, which is dropped here.
        if (intent == null) return;
        // Switching on a null String would throw NullPointerException, so an intent without an
        // action is dropped first.
        if (intent.getStringExtra(SERVICE_CODE) == null) return;

        // Reuses the static client, creating it on the first request that gets this far.
        xmppClient = getXmppClient();
        // The switch has no default branch, so an unknown code is ignored.
        switch (intent.getStringExtra(SERVICE_CODE)) {
            // Register is not gated. It hands the details to the client and only then calls
            // connect.
            case SERVICE_CODE_REGISTER:
                Timber.d("xmpp: SERVICE_CODE_REGISTER");
                String username = intent.getStringExtra(ATTR_EMAIL);
                String name = intent.getStringExtra(ATTR_NAME);
                String password = intent.getStringExtra(ATTR_PASSWORD);
                xmppClient.registerAccount(username, name, password);
                xmppClient.connect();
                break;
            case SERVICE_CODE_GET_SERVICES:
                Timber.d("xmpp: SERVICE_CODE_GET_SERVICES");
                if (getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    xmppClient.getServices();
                }
                break;
            // Disconnect runs in any state. Clearing connected and setting LOGGED_OUT makes later
            // gated requests skip until loginState reads LOGGED_IN again.
            case SERVICE_CODE_DISCONNECT_CONNECTION:
                Timber.d("xmpp: SERVICE_CODE_DISCONNECT_CONNECTION");
                xmppClient.disconnect();
                xmppClient.connected = false;
                loginState = XmppClient.LoginState.LOGGED_OUT;
                // Stops the service instance. The client and executor are static, so the next
                // start reuses them.
                this.stopSelf();
                break;
            case SERVICE_CODE_CHECK_CONNECTION:
                Timber.d("xmpp: SERVICE_CODE_CHECK_CONNECTION");
                xmppClient.checkConnection();
                break;
            case SERVICE_CODE_GET_ROOMS:
                Timber.d("xmpp: SERVICE_CODE_GET_ROOMS");
                if (getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    // The key is read as spelled. A sender must use this exact key, or serviceName
                    // is null.
                    String serviceName = intent.getStringExtra(ATTR_SERIVCE);
                    xmppClient.getRooms(serviceName);
                }
                break;
            case SERVICE_CODE_LOGIN:
                // Example: a null loginState reads as LOGGED_OUT, so the negated check is true and
                // login runs. With LOGGED_IN and no cancelable extra, which defaults to false,
                // both operands are false and the request is skipped.
                Timber.d("xmpp: SERVICE_CODE_LOGIN");

                // A cancelable login runs even when a session is already logged in
                if ((intent.getBooleanExtra(ATTR_ISCANCABLE, false)) || !getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    Timber.d("xmpp: SERVICE_CODE_LOGIN_2");
                    String usernameValue = intent.getStringExtra(ATTR_EMAIL);
                    String passwordValue = intent.getStringExtra(ATTR_PASSWORD);
                    // The client is given the credentials before connect is called.
                    xmppClient.login(usernameValue, passwordValue);
                    xmppClient.connect();
                }
                break;
            case SERVICE_CODE_GET_FRIENDS:
                Timber.d("xmpp: SERVICE_CODE_GET_FRIENDS");
                if (getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    xmppClient.getFriends();
                }
                break;
            case SERVICE_CODE_GET_FRIEND_MESSAGES:
                Timber.d("xmpp: SERVICE_CODE_GET_FRIEND_MESSAGES");
                break;
            case SERVICE_CODE_GET_FRIENDS_STATUS:
                Timber.d("xmpp: SERVICE_CODE_GET_FRIENDS_STATUS");
                if (getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    xmppClient.getFriendsStatus();
                }
                break;
            case SERVICE_CODE_JOIN_ROOM:
                Timber.d("xmpp: SERVICE_CODE_JOIN_ROOM");
                if (getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    String roomName = intent.getStringExtra(ATTR_ROOM);
                    xmppClient.joinRoom(roomName);
                }
                break;
            case SERVICE_CODE_EXIT_ROOM:
                Timber.d("xmpp: SERVICE_CODE_EXIT_ROOM");
                if (getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    xmppClient.exitRoom();
                }
                break;
            case SERVICE_CODE_DELETE_FRIEND:
                Timber.d("xmpp: SERVICE_CODE_DELETE_FRIEND");
                if (getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    xmppClient.deleteFriend(intent.getStringExtra(ATTR_FRIEND));
                }
                break;
            case SERVICE_CODE_BLOCK_FRIEND:
                Timber.d("xmpp: SERVICE_CODE_BLOCK_FRIEND");
                if (getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    // The ATTR_FRIEND value is passed to the client as is, including a null.
                    xmppClient.blockFriend(intent.getStringExtra(ATTR_FRIEND));
                }
                break;
            case SERVICE_CODE_GET_BLOCKED_FRIENDS:
                Timber.d("xmpp: SERVICE_CODE_GET_BLOCKED_FRIENDS");
                if (getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    xmppClient.getBlockedFriends();
                }
                break;
            // This branch has no login check, so the message reaches the client in any state.
            case SERVICE_CODE_SEND_PRIVATE_MESSAGE:
                Timber.d("xmpp: SERVICE_CODE_SEND_PRIVATE_MESSAGE");
                xmppClient.sendPrivateMessage(intent.getStringExtra(ATTR_MESSAGE));
                break;
            case SERVICE_CODE_SEND_GROUP_MESSAGE:
                Timber.d("xmpp: SERVICE_CODE_SEND_GROUP_MESSAGE");
                if (getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    xmppClient.sendGroupMessage(intent.getStringExtra(ATTR_MESSAGE));
                }
                break;
            case SERVICE_CODE_SET_STATUS:
                Timber.d("xmpp: SERVICE_CODE_SET_STATUS");
                if (getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    // A missing extra defaults to true. setStatus always puts the extra, so the
                    // default matters only for intents built elsewhere.
                    boolean status = intent.getBooleanExtra(ATTR_MY_STATUS, true);
                    xmppClient.setStatus(status);
                }
                break;
            case SERVICE_CODE_GET_ROOM_USERS:
                Timber.d("xmpp: SERVICE_CODE_GET_ROOM_USERS");
                if (getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    // Reads the same ATTR_ROOM key that joinChatRoom fills.
                    String roomNameToGetUsers = intent.getStringExtra(ATTR_ROOM);
                    xmppClient.getRoomUsers(roomNameToGetUsers);
                }
                break;
            case SERVICE_CODE_REMOVE_ROSTER_LISTENER:
                Timber.d("xmpp: SERVICE_CODE_REMOVE_ROSTER_LISTENER");
                if (getLoginState().equals(XmppClient.LoginState.LOGGED_IN)) {
                    xmppClient.removeRosterListener();
                }
                break;
        }
    }

    /**
     * Lazily creates the client with this service as its Context. It is only called from
     * handleIntent, which runs on the single executor thread, so two clients are never created at
     * once.
     */
    private XmppClient getXmppClient() {
        if (xmppClient == null) {
            xmppClient = new XmppClient(this);
        }
        return xmppClient;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Requests are handled off the main thread
        requests.execute(() -> handleIntent(intent));
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart may deliver the null intent that handleIntent drops. The method returns at once
        // because the work was queued.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder around this instance. Binding does not pass through
        // the request queue.
        return new ServiceBinder<>(this);
    }
}
