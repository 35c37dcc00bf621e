/*
 * Shows a message as a Snackbar over an activity's content view, and does nothing when no activity
 * is given.
 */
package com.zallavan.chattyradio.utils;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

public class ToastHelper {

    /** Shows the message in a Snackbar; duration is Snackbar's (-1 short, 0 long). */
    public static void show(String message, Activity activity, int duration) {
        if (activity == null) {
            return;
        }
        Snackbar.make(activity.findViewById(android.R.id.content), message, duration).show();
    }
}
