/*
 * Holds a context and a server base URL. fetch posts url and data to the server followed by
 * serverFetch and passes the status and body straight to the callback.
 */
package com.zallavan.chattyradio.features.network;

import android.content.Context;

import com.zallavan.chattyradio.MyApplication;
import com.zallavan.chattyradio.network.ApiRequest;

/**
 * Second stage of a show's web double redirect: sends the page URL and the page a
 * WebRedirectHelper read; the backend answers ("success", a ShowData list JSON). Requests are
 * tagged with the server URL.
 */
public class ServerFetcher {

    public interface ServerCallback {
        void onResult(String status, String data);
    }

    private final Context context;
    /**
     * Used both as the URL prefix and as the request tag. The endpoint name is appended directly,
     * so the base needs its trailing separator; a base ending in a slash gives base/serverFetch.
     */
    private final String server;

    public ServerFetcher(Context context, String server) {
        this.context = context;
        this.server = server;
    }

    /** The server of the settings. */
    public static String defaultServers() {
        // Read on each call, so it follows changes to MyApplication.settingsUrl.
        return MyApplication.settingsUrl;
    }

    public void fetch(String url, String data, ServerCallback callback) {
        ApiRequest.send(context, server + "serverFetch", server, callback::onResult, "url", url, "data", data);
    }
}
