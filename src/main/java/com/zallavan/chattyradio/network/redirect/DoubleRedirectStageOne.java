/*
 * Sends the stream URL to the doubleRedirectStageOne endpoint under the tag given at construction.
 * It hands ApiRequest's (status, data) pair straight to the listener as (key, output).
 */
package com.zallavan.chattyradio.network.redirect;

import android.content.Context;

import com.zallavan.chattyradio.network.ApiRequest;

/**
 * First stage of a "double_redirect" stream: the backend answers ("success", an opaque output)
 * that DoubleRedirectStageTwo takes.
 */
public class DoubleRedirectStageOne {

    public interface Listener {
        void onResult(String key, String output);
    }

    private final Context context;
    private final String tag;

    public DoubleRedirectStageOne(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    public static String getTag() {
        return DoubleRedirectStageOne.class.getName();
    }

    /**
     * The key is the ApiRequest status, so callers check for "success" before passing the output
     * on.
     */
    public void load(String url, Listener listener) {
        ApiRequest.send(context, ApiRequest.url(context, "doubleRedirectStageOne"), tag, listener::onResult,
                "url", url);
    }
}
