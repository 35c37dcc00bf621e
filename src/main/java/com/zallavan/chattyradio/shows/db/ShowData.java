/*
 * A plain Gson-mapped record of a show, converted to and from JSON, to the LiveModel form the
 * player opens, and from a LiveModel. name and category together key a favourite in ShowDatabase.
 * normalize rewrites the name in place and setCategory changes the category, so either should
 * happen before a show is stored or looked up.
 */
package com.zallavan.chattyradio.shows.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallavan.chattyradio.models.data.LiveModel;

import java.util.ArrayList;
import java.util.List;

/** A show (series episode or programme) as the shows server lists it; kept in ShowDatabase. */
public class ShowData {
    private String id;
    private String name;
    private String url;
    private String agent;
    private String image;
    private String category;

    public ShowData(String id, String name, String url, String agent, String image, String category) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.agent = agent;
        this.image = image;
        this.category = category;
    }

    public static String toJson(ShowData show) {
        return new Gson().toJson(show);
    }

    public static ShowData fromJson(String json) {
        return new Gson().fromJson(json, ShowData.class);
    }

    public static List<ShowData> parseList(String json) {
        // Gson returns null rather than an empty list for empty input or a JSON null.
        return new Gson().fromJson(json, new TypeToken<ArrayList<ShowData>>() {}.getType());
    }

    /** The show as the LiveModel JSON (type "SHOW_MODEL") that the player opens. */
    public static String toJsonSingle(ShowData show) {
        // Only id, name, url, agent and image carry over; category is dropped and the last two
        // LiveModel arguments are null.
        return LiveModel.toJson(new LiveModel(show.id, show.name, show.url, show.agent, "SHOW_MODEL",
                show.image, null, null));
    }

    /** The found links (url, agent) on the original show's identity (id, name, image, category). */
    public static ShowData merge(ShowData found, ShowData original) {
        return new ShowData(original.id, original.name, found.url, found.agent, original.image, original.category);
    }

    public static ShowData fromLiveModel(LiveModel model) {
        return new ShowData(model.getId(), model.getName(), model.getUrl(), model.getAgent(), model.getLogo(),
                model.getTopic() == null ? null : model.getTopic().getId());
    }

    /** Trims the name and collapses its inner spaces, in place: the name is the favourites key. */
    public static void normalize(ShowData show) {
        if (show.name != null) {
            // For example "  Big   Show " becomes "Big Show", so spacing variants map to one
            // favourites row.
            show.name = show.name.trim().replaceAll("\\s+", " ");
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
