/*
 * A PlayerFragment2 with a fixed topic, whose list comes from the favourites instead of a topic
 * query. Each favourite is copied with the favourites topic in place of its own. The list reloads
 * when RefreshLiveFavourite is posted, in addition to the reloads the base class subscribes to.
 */
package com.zallavan.chattyradio.fragments;

import android.content.Context;
import android.os.Bundle;

import com.zallavan.chattyradio.db.LiveDatabase;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.TopicModel;
import com.zallavan.chattyradio.models.event.RefreshLiveFavourite;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The favourite channels. A channel played from here carries the topic FAVOURITES_KEY, so the
 * players' channel strip and refreshes follow the favourites.
 */
public class FavouriteChannelsFragment extends PlayerFragment2 {

    public static final String FAVOURITES_KEY = "KEY_FAVOURITES";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this fragment, so an
     * older instance being destroyed does not wipe a newer one that was created first.
     */
    private static FavouriteChannelsFragment instance;
    /** Read by HomeActivity's cast item; nothing casts from this list, so it stays false. */
    public boolean isCasting;

    public FavouriteChannelsFragment() {
        choosesTopic = false;
    }

    public static FavouriteChannelsFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected TopicModel loadTopic(Context context) {
        return new TopicModel(FAVOURITES_KEY, null);
    }

    @Override
    protected ArrayList<LiveModel> loadModels(Context context, TopicModel topic) {
        ArrayList<LiveModel> models = new ArrayList<>();
        for (LiveModel m : LiveDatabase.getInstance(context).liveDao().getFavourites()) {
            // The copy keeps every field except the topic, so the model read from the database is
            // left as it was.
            models.add(new LiveModel(m.getId(), m.getName(), m.getUrl(), m.getAgent(), m.getType(), m.getLogo(), m.getBackups(), topic));
        }
        return models;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshLiveFavourite event) {
        loadChannels();
    }
}
