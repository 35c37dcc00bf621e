/*
 * Describes one alternative stream: a url and the agent used to play it. parseList turns a
 * channel's backups JSON into these objects. Equality by both fields lets callers compare or
 * deduplicate entries.
 */
package com.zallavan.chattyradio.models.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Objects;

/** A backup server of a channel: a stream url with its agent. */
public class BackupLiveModel {
    private String url;
    private String agent;

    public BackupLiveModel(String url, String agent) {
        this.url = url;
        this.agent = agent;
    }

    /** Parses LiveModel.getBackups(), a JSON array of {url, agent}. */
    public static ArrayList<BackupLiveModel> parseList(String backups) {
        ArrayList<BackupLiveModel> list = new Gson().fromJson(backups, new TypeToken<ArrayList<BackupLiveModel>>() {}.getType());
        // Gson returns null for a null or empty input, which becomes an empty list so callers can
        // always iterate. Example: [{"url":"u","agent":"hls"}] gives one entry.
        return list == null ? new ArrayList<>() : list;
    }

    public String getUrl() {
        return url;
    }

    public String getAgent() {
        return agent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BackupLiveModel)) return false;
        BackupLiveModel that = (BackupLiveModel) o;
        // Two backups are equal only when both url and agent match; null fields compare equal to
        // null.
        return Objects.equals(url, that.url) && Objects.equals(agent, that.agent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, agent);
    }
}
