/*
 * Holds the options for one source (URL, user agent, auto-refresh and SSL-acceptance flags) and
 * converts them to and from JSON with Gson, so they can be kept as a single string and rebuilt
 * later.
 */
package com.zallavan.chattyradio.M3uPlayer.model;

import com.google.gson.Gson;

public class XtreamModel {
    private String url;
    private String agent;
    private boolean autoRefresh;
    private boolean acceptSSL;

    /**
     * Gson can create instances through this no-argument constructor and then fill the private
     * fields by their names.
     */
    public XtreamModel() {

    }

    public static XtreamModel fromJson(String json) {
        return new Gson().fromJson(json, XtreamModel.class);
    }

    public static String toJson(XtreamModel xtreamModel) {
        return new Gson().toJson(xtreamModel);
    }

    public String getAgent() {
        return agent;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAcceptSSL() {
        return acceptSSL;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public XtreamModel(String url, String agent, boolean autoRefresh, boolean acceptSSL) {
        this.url = url;
        this.agent = agent;
        this.autoRefresh = autoRefresh;
        this.acceptSSL = acceptSSL;
    }
}
