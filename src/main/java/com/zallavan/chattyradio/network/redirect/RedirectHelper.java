/*
 * Sends id, url and agent to the redirect endpoint and passes the reply's status and data to the
 * listener as they come.
 */
package com.zallavan.chattyradio.network.redirect;

import android.content.Context;

import com.zallavan.chattyradio.network.ApiRequest;

/**
 * Resolves a stream of agent "redirect": the backend answers ("success", LiveModel JSON with the
 * playable url and agent). Requests carry the tag given, so cancelAll(tag) reaches them.
 */
public class RedirectHelper {

    public interface Listener {
        void onResult(String key, String output);
    }

    private final Context context;
    private final String tag;

    public RedirectHelper(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    /**
     * A class-name value a caller can pass as the constructor tag; load itself always uses the
     * constructor's tag.
     */
    public static String getTag() {
        return RedirectHelper.class.getName();
    }

    public void load(String liveId, String url, String agent, Listener listener) {
        ApiRequest.send(context, ApiRequest.url(context, "redirect"), tag, listener::onResult,
                "id", liveId, "url", url, "agent", agent);
    }
}
