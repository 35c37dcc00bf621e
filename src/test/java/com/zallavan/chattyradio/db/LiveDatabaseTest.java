/*
 * Checks that the live-channel store's replace-all sync and its favourites lookup behave as the
 * app relies on, running under Robolectric. Each test takes the shared DAO singleton, replaces the
 * whole channel table with a fixed list, and reads it back either by type and topic or through
 * favourites kept in the separate show database. The channel helper gives every model the same
 * topic and padding, so only id, type and url differ between rows. The assertions compare whole
 * models, so the returned rows must match the inputs field for field.
 */
package com.zallavan.chattyradio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.TopicModel;
import com.zallavan.chattyradio.shows.db.ShowData;
import com.zallavan.chattyradio.shows.db.ShowDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LiveDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every channel gets the topic news, an empty field and a null field, so tests vary only id,
     * type and url. The name has a leading space and a double space; the favourite test later
     * looks the row up with single spacing, so the normalising step has to tidy it.
     */
    private static LiveModel channel(String id, String type, String url) {
        return new LiveModel(id, " Channel  " + id, url, "hls", type, "", null, new TopicModel("news", "News"));
    }

    @Test
    public void syncedChannelsByTopicInSyncOrder() {
        LiveDatabase.LiveDao dao = LiveDatabase.getInstance(context).liveDao();
        // Rows are given as r2 then r1, and the expected result keeps that order rather than id
        // order; the tv row is left out because only the radio type is asked for.
        dao.replaceAll(Arrays.asList(channel("r2", "radio", "u2"), channel("r1", "radio", "u1"), channel("t1", "tv", "u3")));
        assertEquals(Arrays.asList(channel("r2", "radio", "u2"), channel("r1", "radio", "u1")),
                dao.getByTopic("radio", "news"));

        // A sync list without the radio rows must delete them, so replaceAll removes old rows
        // rather than only adding new ones.
        dao.replaceAll(Collections.singletonList(channel("t1", "tv", "u3")));
        assertTrue(dao.getByTopic("radio", "news").isEmpty());
    }

    @Test
    public void favouriteFromTheShowMenuListedWithTheChannelsCurrentData() {
        LiveDatabase.LiveDao dao = LiveDatabase.getInstance(context).liveDao();
        dao.replaceAll(Arrays.asList(channel("t1", "tv", "old"), channel("t2", "tv", "u2")));

        // as LiveLongClickDialog adds a favourite
        ShowData show = ShowData.fromLiveModel(channel("t1", "tv", "old"));
        // Normalising before insert is what lets the later lookup with single-spaced "Channel t1"
        // find the padded name.
        ShowData.normalize(show);
        show.setCategory("fav");
        ShowDatabase.getDatabase(context).favouriteDao().insert(show);
        assertTrue(ShowDatabase.getDatabase(context).favouriteDao().exists("fav", "Channel t1"));

        // a later sync changes the stream: the favourite keeps pointing at the channel
        dao.replaceAll(Arrays.asList(channel("t1", "tv", "new"), channel("t2", "tv", "u2")));
        // The favourite was stored with url "old", yet the result holds the row synced with "new",
        // so favourites are matched to channels without using the stream url.
        assertEquals(Collections.singletonList(channel("t1", "tv", "new")), dao.getFavourites());

        // Removal uses the normalised name taken from the stored show, the same key that exists()
        // matched on.
        ShowDatabase.getDatabase(context).favouriteDao().remove("fav", show.getName());
        assertTrue(dao.getFavourites().isEmpty());
    }
}
