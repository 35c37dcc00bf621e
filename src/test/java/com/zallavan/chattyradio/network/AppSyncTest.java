/*
 * Starts the test backend, runs one AppSync pass and waits until channel "radio_2" is in
 * LiveDatabase before every test. The tests then read channel lists from the database and resolve
 * stored channel URLs through RedirectHelper and the two-stage double redirect. Each resolved URL
 * must answer HTTP 200 with the expected leading bytes. Results arrive through callbacks on other
 * threads, so each test polls with TestBackend.waitFor.
 */
package com.zallavan.chattyradio.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zallavan.chattyradio.TestBackend;
import com.zallavan.chattyradio.db.LiveDatabase;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.network.redirect.DoubleRedirectStageOne;
import com.zallavan.chattyradio.network.redirect.DoubleRedirectStageTwo;
import com.zallavan.chattyradio.network.redirect.RedirectHelper;
import com.zallavan.chattyradio.network.sync.AppSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start(context);
        new AppSync(context, AppSync.getTagName()).start();
        // Waiting for one known channel ensures the sync has written to the database before any
        // test queries it.
        TestBackend.waitFor(() -> LiveDatabase.getInstance(context).liveDao().getById("radio_2") != null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The media's status and first bytes, read as a player would. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // Decodes the first three bytes as ISO-8859-1 so each byte maps to exactly one char,
            // whether it is text or binary. A body shorter than three bytes makes the String
            // constructor throw.
            return connection.getResponseCode() + " " + new String(in.readAllBytes(), 0, 3, StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void syncFillsTheChannelLists() {
        assertEquals("Radio One", LiveDatabase.getInstance(context).liveDao().getByTopic("radio", "1").get(0).getName());
        // The "tv" topic with "3" is expected to hold two channels.
        assertEquals(2, LiveDatabase.getInstance(context).liveDao().getByTopic("tv", "3").size());
    }

    @Test
    public void redirectResolvesToAPlayableStream() throws Exception {
        LiveModel channel = LiveDatabase.getInstance(context).liveDao().getById("radio_2");
        String[] out = new String[2];
        // The callback's key is the status, "success" when the URL resolves, and its output is the
        // resolved channel as LiveModel JSON.
        new RedirectHelper(context, RedirectHelper.getTag()).load(channel.getId(), channel.getUrl(), channel.getAgent(),
                (key, output) -> { out[0] = key; out[1] = output; });
        TestBackend.waitFor(() -> out[0] != null);
        assertEquals("success", out[0]);
        assertEquals("200 \u00ff\u00fb\u0090", fetch(LiveModel.fromJson(out[1]).getUrl()));
    }

    @Test
    public void doubleRedirectResolvesToAPlayableStreamAndRefusesAWrongKey() throws Exception {
        LiveModel channel = LiveDatabase.getInstance(context).liveDao().getById("tv_3");
        String[] out = new String[4];
        // Stage one's output is passed to stage two as its key, which chains the two requests.
        // This chain fills the first two slots.
        new DoubleRedirectStageOne(context, DoubleRedirectStageOne.getTag()).load(channel.getUrl(),
                (key, output) -> new DoubleRedirectStageTwo(context, DoubleRedirectStageTwo.getTag())
                        .load(channel.getId(), channel.getUrl(), channel.getAgent(), output, (k, o) -> { out[0] = k; out[1] = o; }));
        // A second, independent stage-two call uses the fixed key "key=0" and fills the last two
        // slots. Its output is expected to be the refusal message checked below.
        new DoubleRedirectStageTwo(context, DoubleRedirectStageTwo.getTag()).load(channel.getId(), channel.getUrl(),
                channel.getAgent(), "key=0", (k, o) -> { out[2] = k; out[3] = o; });
        TestBackend.waitFor(() -> out[0] != null && out[2] != null);
        assertEquals("success", out[0]);
        // The resolved channel's agent becomes "hls", and its URL serves a playlist beginning with
        // "#EX".
        assertEquals("hls", LiveModel.fromJson(out[1]).getAgent());
        assertEquals("200 #EX", fetch(LiveModel.fromJson(out[1]).getUrl()));
        assertEquals("Stream key not valid", out[3]);
    }
}
