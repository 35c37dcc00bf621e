package com.zallavan.chattyradio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.TopicModel;
import com.zallavan.chattyradio.shows.db.ShowData;
import com.zallavan.chattyradio.shows.db.ShowDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static LiveModel channel(String id, String type, String topic) {
        return new LiveModel(id, "Channel " + id, "http://127.0.0.1:8080/live/" + id + ".m3u8", "hls", type,
                "", "[{\"url\":\"http://127.0.0.1:8080/b/" + id + "\",\"agent\":\"hls\"}]", new TopicModel(topic, topic));
    }

    @Test
    public void syncedChannelsByTopicAndFavouritesKeptAcrossSyncs() {
        LiveDatabase.LiveDao dao = LiveDatabase.getInstance(context).liveDao();
        dao.replaceAll(Arrays.asList(channel("r2", "radio", "news"), channel("r1", "radio", "news"),
                channel("t1", "tv", "news")));
        dao.setFavourite("t1", true);

        assertEquals(Arrays.asList(channel("r2", "radio", "news"), channel("r1", "radio", "news")),
                dao.getByTopic("radio", "news"));

        // the next sync changes t1's stream: the favourite stays, with the new data
        LiveModel changed = new LiveModel("t1", "Channel t1", "http://127.0.0.1:8080/live/new.m3u8", "hls", "tv",
                "", null, new TopicModel("news", "news"));
        dao.replaceAll(Arrays.asList(changed));
        assertEquals(Arrays.asList(changed), dao.getFavourites());
        assertFalse(changed.equals(channel("t1", "tv", "news")));
        assertTrue(dao.getByTopic("radio", "news").isEmpty());
    }

    @Test
    public void favouriteShowKeptUnderItsNormalisedName() {
        ShowData show = ShowData.fromLiveModel(channel("s1", "SHOW_MODEL", "series"));
        ShowData.normalize(show);
        ShowDatabase.FavouriteDao favourites = ShowDatabase.getDatabase(context).favouriteDao();
        show.setCategory("fav");
        favourites.insert(show);
        assertTrue(favourites.exists("fav", "Channel s1"));
        favourites.remove("fav", show.getName());
        assertFalse(favourites.exists("fav", "Channel s1"));
    }
}
