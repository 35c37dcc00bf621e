/*
 * Fixes a context and an event name at construction; each sendEvent then posts that event with a
 * name and id to the backend's stats endpoint. The request is tagged with this class's name, and
 * the reply is only logged at debug level.
 */
package com.zallavan.chattyradio.analytics.events;

import android.content.Context;

import com.zallavan.chattyradio.network.ApiRequest;

import timber.log.Timber;

/**
 * Sends a stats event (e.g. "message_live" with a channel's name and id) to the backend.
 */
public class StatsHelper {

    private final Context context;
    private final String event;

    public StatsHelper(Context context, String event) {
        this.context = context;
        this.event = event;
    }

    public void sendEvent(String name, String id) {
        ApiRequest.send(context, ApiRequest.url(context, "stats"), StatsHelper.class.getName(),
                (status, data) -> Timber.d("StatsHelper: %s %s", status, data),
                "event", event, "name", name, "id", id);
    }
}
