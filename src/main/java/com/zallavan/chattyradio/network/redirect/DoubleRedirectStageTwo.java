/*
 * Posts the channel id, its URL and agent, and the stage-one output under the key "data" to the
 * doubleRedirectStageTwo endpoint, forwarding status and data unchanged to the listener. getTag
 * only names the class; the request uses the tag passed to the constructor.
 */
package com.zallavan.chattyradio.network.redirect;

import android.content.Context;

import com.zallavan.chattyradio.network.ApiRequest;

/**
 * Second stage of a "double_redirect" stream: the stage-one output (or the page a
 * WebRedirectHelper read) goes back with the channel; the backend answers ("success", LiveModel
 * JSON with the playable url and agent).
 */
public class DoubleRedirectStageTwo {

    public interface Listener {
        void onResult(String key, String output);
    }

    private final Context context;
    private final String tag;

    public DoubleRedirectStageTwo(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    public static String getTag() {
        return DoubleRedirectStageTwo.class.getName();
    }

    /**
     * A null argument drops its key from the body, as ApiRequest.send does for null values.
     */
    public void load(String liveId, String url, String agent, String stageOneOutput, Listener listener) {
        ApiRequest.send(context, ApiRequest.url(context, "doubleRedirectStageTwo"), tag, listener::onResult,
                "id", liveId, "url", url, "agent", agent, "data", stageOneOutput);
    }
}
