/*
 * Keeps the account state in one private preferences file: the saved MyInfoModel as JSON, the
 * logged-in and guest flags, and a per-install id. The static helpers read and write that file
 * directly. getInstance takes a snapshot, so an instance does not see saves made after it was
 * built.
 */
package com.zallavan.chattyradio.messaging.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallavan.chattyradio.chat.model.MyInfoModel;

import java.util.UUID;

/**
 * The signed-in (or guest) account: the saved MyInfoModel and the session flags, in
 * SharedPreferences "Account".
 */
public class AccountStore {

    public static final String PREFS = "Account";

    /**
     * This snapshot is taken in getInstance and is never null.
     */
    private final MyInfoModel info;

    private AccountStore(MyInfoModel info) {
        this.info = info;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The current account; its getters give null when no account is saved. */
    public static AccountStore getInstance(Context context) {
        MyInfoModel info = getMyInfo(context);
        // With no saved account, a new empty MyInfoModel is used, so the getters below never
        // dereference null.
        return new AccountStore(info == null ? new MyInfoModel() : info);
    }

    public String getEmail() {
        return info.getEmail();
    }

    public String getPassword() {
        return info.getPassword();
    }

    public String getName() {
        return info.getName();
    }

    public String getUserId() {
        return info.getId();
    }

    /** The account's creation time, "yyyyMMddHHmmss". */
    public String getTimestamp() {
        return info.getCreatedAt();
    }

    /** The saved account, or null. */
    public static MyInfoModel getMyInfo(Context context) {
        String json = prefs(context).getString("KEY_MY_INFO", null);
        // The result is null only when the key is absent, and parsing is left to MyInfoModel.
        return json == null ? null : MyInfoModel.fromJson(json);
    }

    public static void saveMyInfo(Context context, MyInfoModel model) {
        // apply writes to disk asynchronously, but SharedPreferences updates its in-memory copy at
        // once, so an immediate getMyInfo already reads the new value.
        prefs(context).edit().putString("KEY_MY_INFO", MyInfoModel.toJson(model)).apply();
    }

    /** A chat (XMPP) account exists: a signed-in user's or a guest's. */
    public static boolean hasChatAccount(Context context) {
        // This is true for guests as well, and it does not look at KEY_LOGGED_IN.
        return getMyInfo(context) != null;
    }

    public static boolean isLoggedIn(Context context) {
        return prefs(context).getBoolean("KEY_LOGGED_IN", false);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean("KEY_LOGGED_IN", loggedIn).apply();
    }

    public static void setGuest(Context context, boolean guest) {
        prefs(context).edit().putBoolean("KEY_GUEST", guest).apply();
    }

    /** A stable id of this install, sent as device_id. */
    public static String getAccountId(Context context) {
        String id = prefs(context).getString("KEY_ACCOUNT_ID", null);
        // The id is created on the first request and stored, so every later call returns the same
        // id until the app's data is wiped.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("KEY_ACCOUNT_ID", id).apply();
        }
        return id;
    }

    /** Forgets the account and its session flags; the install id stays. */
    public static void clear(Context context) {
        // A single editor is used, so the three removals are applied together.
        prefs(context).edit().remove("KEY_MY_INFO").remove("KEY_LOGGED_IN").remove("KEY_GUEST").apply();
    }
}
