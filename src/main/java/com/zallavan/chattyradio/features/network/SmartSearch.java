/*
 * Holds a context and a base URL. search posts the show link to the smartSearch endpoint under
 * that base and passes the raw status and body to the callback, which must tell a list from a
 * redirect payload.
 */
package com.zallavan.chattyradio.features.network;

import android.content.Context;

import com.zallavan.chattyradio.MyApplication;
import com.zallavan.chattyradio.network.ApiRequest;

/**
 * Asks the backend for the links of a show: ("success", a ShowData list JSON or a
 * "myWebDoubleRedirect_" payload), or ("error", the server's message). Requests are tagged with
 * the base URL.
 */
public class SmartSearch {

    public interface SmartSearchCallback {
        void onResult(String status, String data);
    }

    private final Context context;
    /**
     * Used as both the URL prefix and the request tag, as in ServerFetcher. The endpoint name is
     * appended directly, so the base needs its trailing separator.
     */
    private final String baseUrl;

    public SmartSearch(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    /** The server of the settings. */
    public static String defaultBaseUrl() {
        return MyApplication.settingsUrl;
    }

    public void search(String showUrl, SmartSearchCallback callback) {
        ApiRequest.send(context, baseUrl + "smartSearch", baseUrl, callback::onResult, "url", showUrl);
    }
}
