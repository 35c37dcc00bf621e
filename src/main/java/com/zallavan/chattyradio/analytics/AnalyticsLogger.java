/*
 * Writes each event and its value as one info-level line through Timber; the context is accepted
 * but not used.
 */
package com.zallavan.chattyradio.analytics;

import android.content.Context;

import timber.log.Timber;

/** Analytics events; no analytics service is linked here, so they go to the log. */
public class AnalyticsLogger {

    public static void log(Context context, String event, String value) {
        Timber.i("analytics: %s = %s", event, value);
    }
}
