package com.zallavan.chattyradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.TestBackend;
import com.zallavan.chattyradio.db.LiveDatabase;
import com.zallavan.chattyradio.dialogs2.TopicSelectDialog;
import com.zallavan.chattyradio.fragments.SettingsFragment;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.TopicModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    static HomeActivity home(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    static Fragment screen(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** Binds the row of a list at the position and taps it. */
    public static void tapRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTabExtraOfTheLaunchIsForwardedAndRoutedByHome() {
        FirebaseApp.initializeApp(context); // the manifest's FirebaseInitProvider does not run under Robolectric
        SettingsStore.setLaunched(context);
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(context, StartActivity.class).putExtra("tab", "settings")).setup().get();
        Intent forwarded = shadowOf(start).getNextStartedActivity();
        assertEquals("settings", forwarded.getStringExtra("tab"));
        assertTrue(screen(home(forwarded)) instanceof SettingsFragment);
    }

    @Test
    public void aDrawerChoiceIsCommittedWhenTheDrawerClosesAndRemembered() {
        HomeActivity home = home(new Intent(context, HomeActivity.class));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) home.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.Settings, 0);
        // Robolectric draws no frames, so the closing slide that the choice started is ended here
        drawer.closeDrawer(GravityCompat.START, false);
        assertTrue(screen(home) instanceof SettingsFragment);
        assertEquals(R.id.Settings, SettingsStore.getLocalSettings(context).getLastMenuItemId());

        assertTrue(screen(home(new Intent(context, HomeActivity.class))) instanceof SettingsFragment);
    }

    @Test
    public void backShowsTheExitSheet() {
        HomeActivity home = home(new Intent(context, HomeActivity.class));
        home.onBackPressed();
        assertEquals("KEY_EXIT", StartActivityTest.sheet(home).getArguments().getString("type"));
    }

    private static LiveModel channel(String id, String topic) {
        return new LiveModel(id, "Channel " + id, "http://127.0.0.1:8080/live/" + id + ".m3u8", "hls", "radio",
                "", null, new TopicModel(topic, topic));
    }

    @Test
    public void aTopicChosenInTheTopicSheetChangesTheChannelList() throws Exception {
        LiveDatabase.getInstance(context).liveDao().replaceAll(Arrays.asList(
                channel("n1", "news"), channel("n2", "news"), channel("s1", "sport")));
        HomeActivity home = home(new Intent(context, HomeActivity.class));
        RecyclerView channels = home.findViewById(R.id.channels_recyclerView);
        TestBackend.waitFor(() -> channels.getAdapter().getItemCount() == 2);

        home.findViewById(R.id.topic_textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TopicSelectDialog sheet = (TopicSelectDialog) home.getSupportFragmentManager()
                .findFragmentByTag(TopicSelectDialog.class.getName());
        tapRow(sheet.getView().findViewById(R.id.recycleview), 1);
        TestBackend.waitFor(() -> channels.getAdapter().getItemCount() == 1);
        assertEquals("sport", SettingsStore.getSelectedTopic(context, "radio").getId());
    }
}
