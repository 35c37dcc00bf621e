/*
 * Tests HomeActivity against Robolectric, the in-process backend and XmppTestSupport. The tests
 * cover routing of launch extras, drawer and topic choices, the sheets it shows, the XMPP header
 * status, profile image upload, ads settings and stats events. home builds a fully shown Home, and
 * screen reads the fragment in flContent after running the looper. launchWith goes through
 * StartActivity to get the intent it forwards to Home.
 */
package com.zallavan.chattyradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.yalantis.ucrop.UCropActivity;
import com.google.firebase.FirebaseApp;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.TestBackend;
import com.zallavan.chattyradio.auth.RegisterRequest;
import com.zallavan.chattyradio.chat.XmppTestSupport;
import com.zallavan.chattyradio.chat.model.MyInfoModel;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.db.LiveDatabase;
import com.zallavan.chattyradio.dialogs2.CastDialog;
import com.zallavan.chattyradio.dialogs2.ModDialog;
import com.zallavan.chattyradio.dialogs2.TopicSelectDialog;
import com.zallavan.chattyradio.dialogs2.VersionFeatureDialog;
import com.zallavan.chattyradio.fragments.SettingsFragment;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.models.data.LocalSettingsModel;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.TopicModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Robolectric's application for the current test, used by every helper.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start, resume and visible, so the returned Home
     * is fully shown.
     */
    static HomeActivity home(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    static Fragment screen(HomeActivity home) {
        // Fragment transactions commit on the main looper, so the looper is idled first; otherwise
        // the container could still show the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** Binds the row of a list at the position and taps it. */
    public static void tapRow(RecyclerView list, int position) {
        // The row is created and bound directly, without layout, so any position can be tapped,
        // even one outside the visible area.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A later launch carrying the extra (as a notification's); returns the intent it starts Home with. */
    private Intent launchWith(String key, String value) {
        FirebaseApp.initializeApp(context); // the manifest's FirebaseInitProvider does not run under Robolectric
        SettingsStore.setLaunched(context);
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(context, StartActivity.class).putExtra(key, value)).setup().get();
        // The next activity StartActivity started is the Home intent, carrying the forwarded
        // extra.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void aTabExtraOfTheLaunchIsForwardedAndRoutedByHome() {
        Intent forwarded = launchWith("tab", "settings");
        assertEquals("settings", forwarded.getStringExtra("tab"));
        // Home turns the "settings" tab into SettingsFragment in flContent.
        assertTrue(screen(home(forwarded)) instanceof SettingsFragment);
    }

    @Test
    public void aLiveModelExtraOfTheLaunchIsForwardedAndHomeOpensTheChannel() {
        // The channel's JSON passes through StartActivity and Home, and Home then starts
        // LiveActivity with the same channel, checked by its id n1.
        HomeActivity home = home(launchWith("LIVE_MODEL", LiveModel.toJson(channel("n1", "news"))));
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("n1", LiveModel.fromJson(live.getStringExtra("LIVE_MODEL")).getId());
    }

    @Test
    public void aDrawerChoiceIsCommittedWhenTheDrawerClosesAndRemembered() {
        HomeActivity home = home(new Intent(context, HomeActivity.class));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) home.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.Settings, 0);
        // Robolectric draws no frames, so the closing slide that the choice started is ended here
        drawer.closeDrawer(GravityCompat.START, false);
        // The choice takes effect only once the drawer has closed.
        assertTrue(screen(home) instanceof SettingsFragment);
        // The chosen menu id is saved in local settings.
        assertEquals(R.id.Settings, SettingsStore.getLocalSettings(context).getLastMenuItemId());

        // A new Home without extras shows Settings again, read from that saved id.
        assertTrue(screen(home(new Intent(context, HomeActivity.class))) instanceof SettingsFragment);
    }

    @Test
    public void backShowsTheExitSheet() {
        HomeActivity home = home(new Intent(context, HomeActivity.class));
        home.onBackPressed();
        // The sheet shown on Back is a ModDialog whose "type" argument is KEY_EXIT.
        assertEquals("KEY_EXIT", StartActivityTest.sheet(home).getArguments().getString("type"));
    }

    /**
     * The id sets the name ("Channel n1") and the stream URL, and the topic text is both the
     * topic's id and its name.
     */
    private static LiveModel channel(String id, String topic) {
        return new LiveModel(id, "Channel " + id, "http://127.0.0.1:8080/live/" + id + ".m3u8", "hls", "radio",
                "", null, new TopicModel(topic, topic));
    }

    @Test
    public void aTopicChosenInTheTopicSheetChangesTheChannelList() throws Exception {
        // Two news channels and one sport channel fill the database before Home opens. The count
        // of 2 awaited below matches the news channels, so news is the topic shown first.
        LiveDatabase.getInstance(context).liveDao().replaceAll(Arrays.asList(
                channel("n1", "news"), channel("n2", "news"), channel("s1", "sport")));
        HomeActivity home = home(new Intent(context, HomeActivity.class));
        RecyclerView channels = home.findViewById(R.id.channels_recyclerView);
        TestBackend.waitFor(() -> channels.getAdapter().getItemCount() == 2);

        home.findViewById(R.id.topic_textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TopicSelectDialog sheet = (TopicSelectDialog) home.getSupportFragmentManager()
                .findFragmentByTag(TopicSelectDialog.class.getName());
        // The second row of the topic sheet selects sport, as the last assertion checks; the list
        // then drops to the single sport channel.
        tapRow(sheet.getView().findViewById(R.id.recycleview), 1);
        TestBackend.waitFor(() -> channels.getAdapter().getItemCount() == 1);
        // The choice is kept in SettingsStore under "radio", so it outlasts the sheet.
        assertEquals("sport", SettingsStore.getSelectedTopic(context, "radio").getId());
    }

    @Test
    public void theCastActionOpensTheCastSheetWhoseWebCasterNeedsAChannel() {
        HomeActivity home = home(new Intent(context, HomeActivity.class));
        shadowOf(home).clickMenuItem(R.id.action_cast);
        // Idling shows the CastDialog that the menu item committed.
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().findFragmentByTag(CastDialog.class.getName())
                .getView().findViewById(R.id.web_caster_textView).performClick();
        // With no channel playing, the web caster shows the limit toast instead of casting.
        assertEquals(home.getString(R.string.message_web_caster_limit), ShadowToast.getTextOfLatestToast());
    }

    /** A signed-in (not guest) account, as a login saves it. */
    private MyInfoModel signedIn(String id) {
        // The guest flag is cleared before the account is saved, so Home treats it as signed in.
        AccountStore.setGuest(context, false);
        return XmppTestSupport.saveAccount(context, id);
    }

    @Test
    public void theHeaderShowsConnectedOnceTheAccountComesOnline() throws Exception {
        XmppTestSupport xmpp = new XmppTestSupport();
        // The support object is closed in finally, so it is released even when an assertion fails.
        try {
            MyInfoModel me = signedIn(XmppTestSupport.newId("h"));
            HomeActivity home = home(new Intent(context, HomeActivity.class));
            TextView status = home.findViewById(R.id.onlineIndicator_textview);
            // Before registration, the header reads not connected.
            assertEquals(home.getString(R.string.message_not_connected), status.getText().toString());
            ConnectXmpp.xmppRegistration(context, me.getId(), me.getName(), me.getPassword());
            // runServices runs the chat service that the registration started; only then can the
            // header turn to connected.
            XmppTestSupport.runServices();
            TestBackend.waitFor(() -> home.getString(R.string.message_connected).equals(status.getText().toString()));
        } finally {
            xmpp.close();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aProfileImageChosenAndCroppedIsUploaded() throws Exception {
        Backend backend = TestBackend.start(context);
        // A one-element array, so the callback lambda can store the result.
        String[] registered = {null};
        // User "pic" is registered with the backend first, so the upload below has an account
        // there.
        new RegisterRequest(context, null).register("pic", "pic@example.com", "Pic", "secret1", "m", "device",
                null, null, null, (result, message, data, code) -> registered[0] = result);
        TestBackend.waitFor(() -> "success".equals(registered[0]));
        signedIn("pic");
        HomeActivity home = home(new Intent(context, HomeActivity.class));

        home.findViewById(R.id.chooseimage_imageView).performClick();
        // An 8×8 PNG in the cache folder is returned as the picked image.
        File picked = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // The pick result is delivered to Home as the system would deliver it, carrying the file's
        // Uri.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        // After the pick, Home starts a crop activity for a result; it is built here as a real
        // UCropActivity.
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // The crop screen's Done control is reached by its position in the view tree: the second
        // child of the second child of the screen's root.
        ViewGroup cropScreen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) cropScreen.getChildAt(1)).getChildAt(1).performClick(); // Done
        // The cropper's own result is handed back to Home, which then uploads the image.
        shadowOf(home).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        TestBackend.waitFor(() -> home.getString(R.string.message_image_saved_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The upload lands in the backend's data folder as img/users/profiles/pic.jpg, named by
        // the user id.
        assertTrue(TestBackend.dataDir.resolve("img/users/profiles/pic.jpg").toFile().exists());
        backend.stop();
    }

    @Test
    public void theFgExpiredSheetOfTheSettingsLogsOut() {
        XmppTestSupport.saveAccount(context, "u1");
        // A saved account together with loggedIn false in the settings makes Home show the logout
        // sheet.
        SettingsStore.saveSettings(context, "{\"loggedIn\":false}");
        HomeActivity home = home(new Intent(context, HomeActivity.class));
        ModDialog sheet = StartActivityTest.sheet(home);
        assertEquals("KEY_LOGOUT", sheet.getArguments().getString("type"));
        sheet.getView().findViewById(R.id.ok_button).performClick();
        // OK on the sheet clears the local login.
        assertFalse(AccountStore.isLoggedIn(context));
        // StartActivity is started from the application context, so it is read from the
        // application's shadow rather than Home's.
        assertEquals(StartActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDeviceWarningShowsOnAnOldAndroid() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is set through reflection and restored in finally;
        // later tests then see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            HomeActivity home = home(new Intent(context, HomeActivity.class));
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(home.getSupportFragmentManager().findFragmentByTag(VersionFeatureDialog.class.getName()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void outsideTheFgModeHomeFetchesTheRemoteAdsSettings() throws Exception {
        Backend backend = TestBackend.start(context);
        // The stored ads settings enable ads and point adsUrl at the backend's /ads.
        // homeBannerNetwork starts as "nactive", so a change to "mob" shows that Home fetched the
        // remote settings.
        SettingsStore.saveAdsSettings(context, "{\"enabled\":true,\"adsUrl\":\"http://127.0.0.1:" + backend.port() + "/ads\","
                + "\"homeBannerNetwork\":\"nactive\",\"liveBannerNetwork\":\"mob\",\"interstitialNetwork\":\"mob\","
                + "\"homeNativeNetwork\":\"mob\",\"liveNativeNetwork\":\"mob\"}");
        // The M3U app mode takes Home out of the FG mode.
        SettingsStore.setAppMode(context, "M3U");
        home(new Intent(context, HomeActivity.class));
        TestBackend.waitFor(() -> "mob".equals(SettingsStore.getInstance(context).getAdsSettings().getHomeBannerNetwork()));
        backend.stop();
    }

    @Test
    public void theStartupChannelsStatsEventIsCountedByTheBackend() throws Exception {
        Backend backend = TestBackend.start(context);
        LocalSettingsModel local = SettingsStore.getLocalSettings(context);
        local.setStartupChannel(channel("n1", "news"));
        SettingsStore.saveLocalSettings(context, local);
        home(new Intent(context, HomeActivity.class));
        // The backend counts the event under message_live:n1 in db.json, so a count of 1 shows
        // that Home sent the startup channel's event.
        TestBackend.waitFor(() -> TestBackend.data().contains("\"message_live:n1\":1"));
        backend.stop();
    }
}
