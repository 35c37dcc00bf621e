/*
 * Counts app launches in the private SharedPreferences file "Nilo" under "KEY_APP_COUNT". Each
 * call reads the current value (0 when absent), adds one and saves it with apply, which writes to
 * disk in the background.
 */
package com.zallavan.chattyradio.models.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** The launch counter. */
public class AppCountModel {

    public static void incrementCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Nilo", Context.MODE_PRIVATE);
        prefs.edit().putInt("KEY_APP_COUNT", prefs.getInt("KEY_APP_COUNT", 0) + 1).apply();
    }
}
