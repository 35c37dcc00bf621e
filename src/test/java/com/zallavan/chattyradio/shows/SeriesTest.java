/*
 * Drives the shows screens on a bare AppCompatActivity against the test backend. It covers the
 * series list, the smart search sheet that follows a web page's double redirect, the no-result
 * message, and the long-click menu's report and favourite actions. Every path that plays a show
 * ends by starting LiveActivity with the show as "LIVE_MODEL" JSON, and openedShow reads that back
 * from Robolectric's queue of started activities. setUp copies the server URL from settings into
 * MyApplication.settingsUrl, so requests built from either one reach the same backend.
 */
package com.zallavan.chattyradio.shows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.zallavan.chattyradio.MyApplication;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.TestBackend;
import com.zallavan.chattyradio.activities.LiveActivity;
import com.zallavan.chattyradio.dialogs3.DialogLauncher;
import com.zallavan.chattyradio.dialogs3.LiveLongClickDialog;
import com.zallavan.chattyradio.dialogs3.SmartSearchDialog;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.shows.db.ShowData;
import com.zallavan.chattyradio.shows.db.ShowDatabase;
import com.zallavan.chattyradio.shows.fragments.SeriesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

    private Backend backend;
    private AppCompatActivity activity;
    private String base;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        backend = TestBackend.start(activity);
        base = SettingsStore.getInstance(activity).getSettings().getServerUrl();
        MyApplication.settingsUrl = base;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private LiveModel openedShow() throws InterruptedException {
        // openedShow peeks first so that waiting does not consume the intent;
        // getNextStartedActivity then removes it from the queue.
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        return LiveModel.fromJson(intent.getStringExtra("LIVE_MODEL"));
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the string exactly. The
     * instanceof test in the loop condition ends the loop at once for views that are not groups.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void seriesListOpensAShow() throws Exception {
        SeriesFragment fragment = new SeriesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView();
        // The backend is expected to list two series. The count is polled because the list fills
        // asynchronously.
        TestBackend.waitFor(() -> list.getCount() == 2);

        // Clicking position 0 with a null view and id 0 fires the list's item listener the same
        // way a tap on the first row would.
        list.performItemClick(null, 0, 0);
        LiveModel show = openedShow();
        assertEquals("Morning Show", show.getName());
        assertEquals(base + "live/media/stream.m3u8", show.getUrl());
    }

    @Test
    public void smartSearchFollowsTheWebDoubleRedirect() throws Exception {
        DialogLauncher.showSearchDialog(new ShowData("show_2", "Evening Show", base + "shows/show_2", "", "", "shows"),
                activity.getSupportFragmentManager());
        // Idling the main looper lets the dialog fragment be added before it is looked up by its
        // class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SmartSearchDialog.class.getName());
        WebView webView = sheet.getView().findViewById(R.id.shows_webView);
        TestBackend.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The page loads as a browser would load it.
        String page = shadowOf(webView).getLastLoadedUrl();
        // Using "\\A" as the delimiter makes the Scanner return the whole stream as one token,
        // which is the page's full HTML.
        String html = new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Robolectric's WebView shadow does not load pages. The test therefore fires
        // onPageFinished itself and passes the fetched HTML to the callback of the last evaluated
        // script.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(html);

        LiveModel show = openedShow();
        assertEquals("Evening Show", show.getName());
        // The resolved URL is the stream path with a token query appended.
        assertTrue(show.getUrl().startsWith(base + "live/media/stream.m3u8?token="));
    }

    @Test
    public void searchWithNoResultShowsTheMessage() throws Exception {
        DialogLauncher.showSearchDialog(new ShowData("x", "Unknown", base + "shows/none", "", "", "shows"),
                activity.getSupportFragmentManager());
        TestBackend.waitFor(() -> shows(activity.getWindow().getDecorView(), "No links found for this show"));
        // No LiveActivity is started when the search finds nothing.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void showMenuTogglesTheFavouriteAndReportsTheShow() throws Exception {
        // The show goes through ShowData.toJsonSingle and into a LiveModel, which is the form the
        // menu dialog takes.
        LiveModel live = LiveModel.fromJson(ShowData.toJsonSingle(new ShowData("show_1", "Morning Show", base + "shows/show_1", "", "", "shows")));
        DialogLauncher.showLiveDialog(activity, live, null, activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        // Report opens a confirmation AlertDialog. Its positive button sends the report, after
        // which the thanks message is expected on screen.
        menu().findViewById(R.id.report_textView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> shows(activity.getWindow().getDecorView(), "Thanks for reporting"));

        ShowDatabase.FavouriteDao favourites = ShowDatabase.getDatabase(activity).favouriteDao();
        // The menu is opened twice and favourite is tapped each time. The first tap should add the
        // show to the "fav" list and the second should remove it, checked by name.
        for (boolean added : new boolean[]{true, false}) {
            DialogLauncher.showLiveDialog(activity, live, null, activity.getSupportFragmentManager());
            shadowOf(Looper.getMainLooper()).idle();
            menu().findViewById(R.id.favourite_textView).performClick();
            assertEquals(added, favourites.exists("fav", "Morning Show"));
        }
    }

    private View menu() {
        // menu() looks up the menu dialog by its class-name tag. Callers idle the main looper
        // first so the fragment is already attached.
        return activity.getSupportFragmentManager().findFragmentByTag(LiveLongClickDialog.class.getName()).getView();
    }
}
