/*
 * Static checks that combine the saved account (AccountStore and its preferences) with the current
 * remote settings from SettingsStore. Every call reads the stores afresh, so answers follow a new
 * sync or login without any caching. Several checks are aliases of isChatDisabled, so turning chat
 * off both shows the native ad and hides the swap.
 */
package com.zallavan.chattyradio.helpers;

import android.content.Context;

import com.zallavan.chattyradio.messaging.utils.AccountStore;

/** What the account and the remote settings allow. */
public class AccountStatus {

    /** True until a login or registration sets AccountStore.setGuest(false). */
    public static boolean isGuest(Context context) {
        // Reads the account preferences directly. With no saved value, the default true makes a
        // fresh install a guest.
        return context.getSharedPreferences(AccountStore.PREFS, Context.MODE_PRIVATE).getBoolean("KEY_GUEST", true);
    }

    public static boolean isLoginRequired(Context context) {
        return SettingsStore.getInstance(context).getLoginPolicy().isLoginRequired();
    }

    public static boolean isGuestAllowed(Context context) {
        return SettingsStore.getInstance(context).getLoginPolicy().isGuestAllowed();
    }

    public static boolean isChatDisabled(Context context) {
        return !SettingsStore.getInstance(context).getFeatures().isChatEnabled();
    }

    /** Nothing to log out of (or into) without a saved account. */
    public static boolean isLogoutUnavailable(Context context) {
        return AccountStore.getMyInfo(context) == null;
    }

    public static boolean isMessagingUnavailable(Context context) {
        // Either reason is enough: chat is off remotely, or no chat account is saved even though
        // chat is on.
        return isChatDisabled(context) || !AccountStore.hasChatAccount(context);
    }

    /** Without chat, the live screen shows a native ad in the chat pane. */
    public static boolean showsNativeAd(Context context) {
        return isChatDisabled(context);
    }

    /** The swap to the chat is hidden without chat. */
    public static boolean isSwapHidden(Context context) {
        return isChatDisabled(context);
    }

    public static boolean hasUnseenTips(Context context) {
        // Only the swap tip counts. It stays unseen until SettingsStore.setTipShown stores its
        // "action_swap" key.
        return !SettingsStore.isTipShown(context, "action_swap");
    }
}
