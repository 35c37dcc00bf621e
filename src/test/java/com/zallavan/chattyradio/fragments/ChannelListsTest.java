/*
 * Checks the channel lists that the home screen opens: the multi-player grid, the favourites list
 * and the matches of the day. setUp starts the test backend, runs a full AppSync and waits until a
 * known synced channel is stored, so every test works on the backend's channel data. Activities
 * are started by hand from the intents that taps produce, and lists are awaited for their expected
 * row counts because they fill in the background. Rows are tapped with HomeActivityTest.tapRow,
 * and volume icons are read with LiveActivityTest.drawableOf.
 */
package com.zallavan.chattyradio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.TestBackend;
import com.zallavan.chattyradio.activities.HomeActivity;
import com.zallavan.chattyradio.activities.HomeActivityTest;
import com.zallavan.chattyradio.activities.LiveActivity;
import com.zallavan.chattyradio.activities.LiveActivityTest;
import com.zallavan.chattyradio.activities.MultyPlayerActivity;
import com.zallavan.chattyradio.db.LiveDatabase;
import com.zallavan.chattyradio.dialogs2.DialogLauncher;
import com.zallavan.chattyradio.dialogs2.LiveFragmentDialog;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.LocalSettingsModel;
import com.zallavan.chattyradio.network.sync.AppSync;
import com.zallavan.chattyradio.shows.db.ShowData;
import com.zallavan.chattyradio.shows.db.ShowDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ChannelListsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start(context);
        // The sync runs in the background; the wait for tv_6 makes sure channels are stored before
        // any test reads them.
        new AppSync(context, AppSync.getTagName()).start();
        TestBackend.waitFor(() -> LiveDatabase.getInstance(context).liveDao().getById("tv_6") != null);
        // FG mode is set after the sync, and the matches test changes it again because that mode
        // hides its menu item.
        SettingsStore.setAppMode(context, "FG");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Taps a grid cell and chooses the first channel of the chooser sheet. */
    private static void choose(MultyPlayerActivity grid, int cell) throws Exception {
        grid.findViewById(cell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) grid.getSupportFragmentManager().findFragmentByTag(LiveFragmentDialog.class.getName());
        RecyclerView channels = sheet.getView().findViewById(R.id.channels_recyclerView);
        TestBackend.waitFor(() -> channels.getAdapter().getItemCount() == 2);
        HomeActivityTest.tapRow(channels, 0);
    }

    @Test
    public void aChannelChosenForAGridCellPlaysThereAndTakesTheSound() throws Exception {
        // The tab extra opens the home screen on the multi-player tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class).putExtra("tab", "multy_player")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.multi_player_2).performClick();
        // Tapping the two-player option starts the grid, which is built here from that started
        // intent.
        MultyPlayerActivity grid = Robolectric.buildActivity(MultyPlayerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // With two players, the second row of cells stays hidden.
        assertEquals(View.GONE, grid.findViewById(R.id.row_container_2).getVisibility());

        choose(grid, R.id.player1);
        // The chosen channel becomes a PlayerFragment inside the tapped cell, and the chooser
        // reference in DialogLauncher is cleared afterwards.
        assertTrue(grid.getSupportFragmentManager().findFragmentById(R.id.player1) instanceof PlayerFragment);
        assertNull(DialogLauncher.multiPlayerDialog);

        choose(grid, R.id.player2);
        View firstVolume = grid.findViewById(R.id.player1).findViewById(R.id.exo_volume);
        // Playing a second cell takes the sound: the first cell's icon turns to muted and the new
        // one shows full volume.
        TestBackend.waitFor(() -> LiveActivityTest.drawableOf(firstVolume) == R.drawable.ic_volume_off_white_36dp);
        assertEquals(R.drawable.ic_volume_high_white_36dp,
                LiveActivityTest.drawableOf(grid.findViewById(R.id.player2).findViewById(R.id.exo_volume)));
    }

    @Test
    public void theFavouritesListPlaysAFavouriteWithTheFavouritesInTheStrip() throws Exception {
        // Both favourites are built from rows the sync stored and are filed under the fav
        // category.
        for (String id : new String[]{"radio_1", "tv_5"}) {
            ShowData favourite = ShowData.fromLiveModel(LiveDatabase.getInstance(context).liveDao().getById(id));
            favourite.setCategory("fav");
            ShowDatabase.getDatabase(context).favouriteDao().insert(favourite);
        }
        LocalSettingsModel settings = SettingsStore.getLocalSettings(context);
        // Saving favourites as the last menu item makes the home screen open on that list.
        settings.setLastMenuItemId(R.id.favourite_channels);
        SettingsStore.saveLocalSettings(context, settings);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class)).setup().get();
        RecyclerView favourites = home.findViewById(R.id.channels_recyclerView);
        TestBackend.waitFor(() -> favourites.getAdapter().getItemCount() == 2);

        // Tapping the second favourite passes the favourites key as the channel's topic, which is
        // what makes the live screen fill its strip with both favourites.
        HomeActivityTest.tapRow(favourites, 1);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(FavouriteChannelsFragment.FAVOURITES_KEY, LiveModel.fromJson(play.getStringExtra("LIVE_MODEL")).getTopic().getId());
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, play).setup().get();
        RecyclerView strip = live.findViewById(R.id.recycleview);
        TestBackend.waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theMatchesOfTheDayListTheMatchesTopicAndATapPlaysTheMatch() throws Exception {
        SettingsStore.setAppMode(context, "M3U"); // the FG mode hides the item
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class)).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer is opened and closed without animation around the menu action, so no
        // animation runs between them.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) home.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.matches_of_the_day, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView matches = home.findViewById(R.id.channels_recyclerView);
        // The backend's data has one match.
        TestBackend.waitFor(() -> matches.getAdapter().getItemCount() == 1);

        HomeActivityTest.tapRow(matches, 0);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), play.getComponent().getClassName());
        // A tap opens the live screen with that match.
        assertEquals("Match Live", LiveModel.fromJson(play.getStringExtra("LIVE_MODEL")).getName());
    }
}
