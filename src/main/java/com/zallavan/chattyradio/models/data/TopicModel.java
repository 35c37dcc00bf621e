/*
 * A topic with an id and a name. serialize and parseList move a list of topics to and from JSON.
 * Equality uses both fields, so a topic renamed on the server no longer equals its older copy.
 */
package com.zallavan.chattyradio.models.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Objects;

/** A channel topic (the group a channel list is filtered by). */
public class TopicModel {
    private String id;
    private String name;

    public TopicModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static String serialize(ArrayList<TopicModel> topics) {
        return new Gson().toJson(topics);
    }

    public static ArrayList<TopicModel> parseList(String json) {
        // Unlike BackupLiveModel.parseList, this has no fallback: a null or empty input gives
        // null, which callers must handle.
        return new Gson().fromJson(json, new TypeToken<ArrayList<TopicModel>>() {}.getType());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TopicModel)) return false;
        TopicModel that = (TopicModel) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
