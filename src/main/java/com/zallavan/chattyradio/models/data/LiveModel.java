/*
 * Holds one channel's identity, stream url, agent, type, logo, backups and topic. Gson carries it
 * to and from JSON between the server and screens. Only url and agent have setters. updateFromM3u
 * refreshes the stream fields from the LiveDatabase row with the same id.
 */
package com.zallavan.chattyradio.models.data;

import android.content.Context;

import com.google.gson.Gson;
import com.zallavan.chattyradio.db.LiveDatabase;

import java.util.Objects;

/**
 * A channel (or show) as the server sends it and as screens pass it to each other in JSON.
 * type: "radio", "tv", "M3U_MODEL", "SHOW_MODEL"; agent: a user agent or one of "web-player",
 * "redirect", "double_redirect", "advanced", "ss", "dash", "hls"; backups: BackupLiveModel JSON.
 */
public class LiveModel {
    private String id;
    private String name;
    private String url;
    private String agent;
    private String type;
    private String logo;
    private String backups;
    private TopicModel topic;

    public LiveModel(String id, String name, String url, String agent, String type, String logo,
                     String backups, TopicModel topic) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.agent = agent;
        this.type = type;
        this.logo = logo;
        this.backups = backups;
        this.topic = topic;
    }

    public static LiveModel fromJson(String json) {
        return new Gson().fromJson(json, LiveModel.class);
    }

    public static String toJson(LiveModel model) {
        return new Gson().toJson(model);
    }

    /** An M3U channel takes its current stream data from the stored playlist (same id), in place. */
    public static void updateFromM3u(Context context, LiveModel model) {
        // Only url, agent and backups are copied, while name, type, logo and topic stay as
        // received. With no stored row the model is left unchanged.
        LiveModel stored = LiveDatabase.getInstance(context).liveDao().getById(model.getId());
        if (stored != null) {
            model.url = stored.url;
            model.agent = stored.agent;
            model.backups = stored.backups;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getType() {
        return type;
    }

    public String getLogo() {
        return logo;
    }

    public String getBackups() {
        return backups;
    }

    public TopicModel getTopic() {
        return topic;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LiveModel)) return false;
        LiveModel that = (LiveModel) o;
        // Name, type, logo and topic are ignored, so two objects with the same stream data are
        // equal even when their names differ.
        return Objects.equals(id, that.id) && Objects.equals(url, that.url)
                && Objects.equals(agent, that.agent) && Objects.equals(backups, that.backups);
    }

    @Override
    public int hashCode() {
        // backups is left out of the hash but every hashed field is in equals, so equal objects
        // still hash alike. Objects that differ only in backups share a hash without being equal.
        return Objects.hash(id, url, agent);
    }
}
