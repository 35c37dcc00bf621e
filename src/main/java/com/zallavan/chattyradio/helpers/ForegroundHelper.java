/*
 * Clears notifications through NotificationManagerCompat: every notification this app has posted
 * when the user returns to it, or a single one by its id when a screen closes.
 */
package com.zallavan.chattyradio.helpers;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class ForegroundHelper {

    /** The user is back in the app: its notifications are done with. */
    public static void onAppForeground(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    /** A screen closed: its notification (by id, 1 = the live screen's) goes with it. */
    public static void onAppClosed(Context context, int notificationId) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
