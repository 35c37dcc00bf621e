/*
 * Runs one sync request and, on success, applies the answer in a fixed order: settings are saved,
 * channels parsed with Gson replace the database rows, and only then are the refresh events
 * posted, so subscribers read the new data. The context is narrowed to the application context, so
 * the pending request holds no Activity. A failure status is only logged. A parsing error stops at
 * the failing step, so settings already saved stay saved and no event is posted.
 */
package com.zallavan.chattyradio.network.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallavan.chattyradio.db.LiveDatabase;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.event.RefreshLiveByTopic;
import com.zallavan.chattyradio.models.event.RefreshLiveFavourite;
import com.zallavan.chattyradio.models.event.RefreshSettings;
import com.zallavan.chattyradio.network.ApiRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Syncs the app with the backend of the settings: the answer's "settings" become the remote
 * settings, its "channels" (LiveModel JSON) replace the stored channels; then RefreshSettings, one
 * RefreshLiveByTopic per type and topic, and RefreshLiveFavourite are posted.
 */
public class AppSync {

    private final Context context;
    private final String tag;

    public AppSync(Context context, String tag) {
        this.context = context.getApplicationContext();
        this.tag = tag;
    }

    public static String getTagName() {
        return AppSync.class.getName();
    }

    public void start() {
        ApiRequest.send(context, ApiRequest.url(context, "sync"), tag, this::onResult);
    }

    private void onResult(String status, String data) {
        if (!status.equals("success")) {
            Timber.d("AppSync: %s", data);
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            SettingsStore.saveSettings(context, object.getJSONObject("settings").toString());
            List<LiveModel> channels = new Gson().fromJson(object.getJSONArray("channels").toString(),
                    new TypeToken<List<LiveModel>>() {}.getType());
            LiveDatabase.getInstance(context).liveDao().replaceAll(channels);

            EventBus.getDefault().post(new RefreshSettings());
            // The key joins type and topic id with a newline so each pair posts once, in
            // first-seen order; e.g. three channels of type radio with topic 5 post a single
            // RefreshLiveByTopic. Channels without a topic post nothing.
            Set<String> topics = new LinkedHashSet<>();
            for (LiveModel channel : channels) {
                if (channel.getTopic() != null && topics.add(channel.getType() + "\n" + channel.getTopic().getId())) {
                    EventBus.getDefault().post(new RefreshLiveByTopic(channel.getType(), channel.getTopic().getId()));
                }
            }
            EventBus.getDefault().post(new RefreshLiveFavourite());
        } catch (Exception e) {
            Timber.d("AppSync: %s", e.getMessage());
        }
    }
}
