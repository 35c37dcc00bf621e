/*
 * Takes the show's link at construction; handle posts it together with the show JSON to the
 * showReport endpoint, tagged with this class's name.
 */
package com.zallavan.chattyradio.features.network;

import android.content.Context;

import com.zallavan.chattyradio.network.ApiRequest;

import timber.log.Timber;

/**
 * Reports a show whose link does not play; the answer is only logged.
 */
public class ShowLinkHandler {

    private final Context context;
    private final String showUrl;

    public ShowLinkHandler(Context context, String showUrl) {
        this.context = context;
        this.showUrl = showUrl;
    }

    public void handle(String showJson) {
        ApiRequest.send(context, ApiRequest.url(context, "showReport"), ShowLinkHandler.class.getName(),
                (status, data) -> Timber.d("ShowLinkHandler: %s %s", status, data),
                "url", showUrl, "show", showJson);
    }
}
