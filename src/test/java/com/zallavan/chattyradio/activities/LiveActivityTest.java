/*
 * Plays synced channels in LiveActivity against a local backend and checks what the user sees.
 * This covers direct, redirected and web-player streams, server fallback, the channel strip, mute,
 * background hand-off, fullscreen, quality tracks, casting and the chat swap. Before each test the
 * backend is started and AppSync is run, and the setup waits until channel tv_6 is in
 * LiveDatabase, so every channel id used below comes from that sync. Activities are built by
 * serialising a LiveModel into the LIVE_MODEL extra, and playback is detected by polling the
 * visibility of the controller buttons.
 */
package com.zallavan.chattyradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.TestBackend;
import com.zallavan.chattyradio.chat.XmppTestSupport;
import com.zallavan.chattyradio.db.LiveDatabase;
import com.zallavan.chattyradio.dialogs.AuthenticationDialog;
import com.zallavan.chattyradio.dialogs2.CastDialog;
import com.zallavan.chattyradio.helpers.OptionMaps;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.LocalSettingsModel;
import com.zallavan.chattyradio.network.sync.AppSync;
import com.zallavan.chattyradio.services.SwipOutService;
import com.zallavan.chattyradio.social.fragments.ChatRoomFragment;
import com.zallavan.chattyradio.social.fragments.PrivateChatFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The running Backend is kept so tearDown can stop it after every test, pass or fail.
        backend = TestBackend.start(context);
        new AppSync(context, AppSync.getTagName()).start();
        // The sync is awaited by polling rather than assumed done after start(); reading a channel
        // before tv_6 is stored could give a null model.
        TestBackend.waitFor(() -> LiveDatabase.getInstance(context).liveDao().getById("tv_6") != null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** LiveActivity started the way ActionHelper.playChannel starts it, with a synced channel. */
    public static ActivityController<LiveActivity> live(Context context, String id) {
        // getById returns null for an unknown id, and that value is passed on to the LiveModel
        // overload as is.
        return live(context, LiveDatabase.getInstance(context).liveDao().getById(id));
    }

    static ActivityController<LiveActivity> live(Context context, LiveModel model) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // returning. Callers that need later lifecycle steps keep the controller instead of
        // calling get().
        return Robolectric.buildActivity(LiveActivity.class, new Intent(context, LiveActivity.class)
                .putExtra("LIVE_MODEL", LiveModel.toJson(model))).setup();
    }

    /** The controller's buttons come back once the player reports that it plays. */
    public static boolean playing(Activity activity) {
        // Only VISIBLE counts, so INVISIBLE and GONE both read as not playing; a poll on this
        // waits out the loading phase.
        return activity.findViewById(R.id.buttons_linearlayout).getVisibility() == View.VISIBLE;
    }

    public static int drawableOf(View button) {
        // Any view other than an ImageButton throws ClassCastException here. The shadow reports
        // the drawable resource id the image was created from, which the tests compare with
        // R.drawable constants.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aDirectStreamPlays() throws Exception {
        LiveActivity live = live(context, "tv_1").get();
        TestBackend.waitFor(() -> playing(live));
        // Starting playback is expected to store tv_1 as the playing id and to put the channel
        // name in the action bar title.
        assertEquals("tv_1", SettingsStore.getPlayingId(context));
        assertEquals("TV One", live.getSupportActionBar().getTitle());
        // An MP3 opened as HLS would fail: the radio plays only through a progressive source.
        LiveActivity radio = live(context, "radio_1").get();
        TestBackend.waitFor(() -> playing(radio));
    }

    @Test
    public void theAgentChoosesHowTheStreamIsOpened() throws Exception {
        LiveActivity redirect = live(context, "radio_2").get();
        // The channels held in redirect and doubleRedirect must still reach the playing state.
        TestBackend.waitFor(() -> playing(redirect));
        LiveActivity doubleRedirect = live(context, "tv_3").get();
        TestBackend.waitFor(() -> playing(doubleRedirect));
        LiveActivity webPlayer = live(context, "tv_2").get();
        // For tv_2 only the web view's visibility is checked, with no wait for playing().
        assertEquals(View.VISIBLE, webPlayer.findViewById(R.id.exo_webView).getVisibility());
    }

    @Test
    public void anAdvancedStreamWhoseSslOptionIsOffPlaysAndLeavesTheAppsHttpsChecksAlone() throws Exception {
        LiveModel model = LiveDatabase.getInstance(context).liveDao().getById("tv_5");
        // The url field of tv_5 holds a JSON object; its acceptSSL entry is set to "0" on this
        // model, and the edited model goes straight to live(Context, LiveModel) without being
        // saved.
        model.setUrl(new JSONObject(model.getUrl()).put("acceptSSL", "0").toString());
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        LiveActivity live = live(context, model).get();
        TestBackend.waitFor(() -> playing(live));
        // assertSame compares the process-wide default socket factory by reference, so any
        // replacement made during playback fails the test.
        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    public void aDeadStreamSwitchesToTheNextServerWhenTheServerCheckIsOn() throws Exception {
        LiveActivity live = live(context, "tv_6").get();
        TestBackend.waitFor(() -> playing(live));
        // The test passes only if playback starts and the latest toast is the server-check
        // message.
        assertEquals(context.getString(R.string.message_cheak_servers), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChannelOfTheStripReplacesThePlayingOne() throws Exception {
        LiveActivity live = live(context, "tv_1").get();
        RecyclerView strip = live.findViewById(R.id.recycleview);
        // The strip's adapter is filled asynchronously; waiting for exactly two items ensures row
        // 1 exists before it is tapped.
        TestBackend.waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);
        HomeActivityTest.tapRow(strip, 1);
        assertEquals("tv_2", SettingsStore.getPlayingId(context));
        // The same LiveActivity instance is reused: its own intent's LIVE_MODEL extra now decodes
        // to tv_2, and the web view is shown for it.
        assertEquals("tv_2", LiveModel.fromJson(live.getIntent().getStringExtra("LIVE_MODEL")).getId());
        assertEquals(View.VISIBLE, live.findViewById(R.id.exo_webView).getVisibility());
    }

    @Test
    public void theVolumeButtonMutesAndUnmutes() throws Exception {
        LiveActivity live = live(context, "tv_1").get();
        TestBackend.waitFor(() -> playing(live));
        View volume = live.findViewById(R.id.exo_volume);
        volume.performClick();
        // Each click toggles the state; the icon's resource id read through drawableOf shows the
        // current state, so a second click must bring back the high-volume icon.
        assertEquals(R.drawable.ic_volume_off_white_36dp, drawableOf(volume));
        volume.performClick();
        assertEquals(R.drawable.ic_volume_high_white_36dp, drawableOf(volume));
    }

    @Test
    public void leavingWhilePlayingHandsOverToTheBackgroundServiceUntilTheReturn() throws Exception {
        SwipOutService service = Robolectric.setupService(SwipOutService.class);
        // Registering the service's binder under its ComponentName lets the activity's bindService
        // reach this same service instance.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, SwipOutService.class), service.onBind(null));
        ActivityController<LiveActivity> controller = live(context, "tv_1");
        TestBackend.waitFor(() -> playing(controller.get()));

        controller.pause().stop();
        // Idling runs the work the activity posted while going to the background; after that, a
        // start of SwipOutService must be recorded and its foreground notification must carry the
        // channel name.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SwipOutService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals("TV One", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());

        controller.start().resume();
        // Coming back must stop the service, and playing() must be true at once, with no wait, so
        // playback survives the round trip.
        assertEquals(SwipOutService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        assertTrue(playing(controller.get()));
    }

    @Test
    public void theFullscreenButtonAndTheRotationMoveThePlayerToAFullscreenWindow() throws Exception {
        ActivityController<LiveActivity> controller = live(context, "tv_1");
        LiveActivity live = controller.get();
        View fullscreen = live.findViewById(R.id.exo_fullscreen_icon);
        fullscreen.performClick();
        // The first click requests landscape and shows the fullscreen dialog; the second requests
        // portrait and the dialog is no longer showing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        RuntimeEnvironment.setQualifiers("+land");
        // Switching the qualifiers to landscape and delivering only the configuration change, with
        // no click, must also show the fullscreen dialog.
        controller.configurationChange();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theQualityLabelShowsThePlayingTrackAndTheTrackDialogListsTheQualities() throws Exception {
        LocalSettingsModel settings = SettingsStore.getLocalSettings(context);
        // The high quality is saved in the local settings before the activity is built, so the
        // player starts with it and the label reads HD.
        settings.setVideoQuality(OptionMaps.QUALITY_HIGH);
        SettingsStore.saveLocalSettings(context, settings);
        LiveActivity live = live(context, "tv_1").get();
        TestBackend.waitFor(() -> playing(live));
        assertEquals("HD", ((TextView) live.findViewById(R.id.server_quality)).getText().toString());

        live.findViewById(R.id.exo_quality_icon).performClick();
        // Idling lets the track dialog be shown. Its list must have three rows, with 360p at index
        // 1 and 720p at index 2; row 0 is not checked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("360p", rows.getAdapter().getItem(1).toString());
        assertEquals("720p", rows.getAdapter().getItem(2).toString());
    }

    @Test
    public void theCastSheetGetsTheResolvedStreamAndThePlayingChannelStays() throws Exception {
        LiveActivity live = live(context, "tv_3").get();
        TestBackend.waitFor(() -> playing(live));
        // The channel url is saved before casting so it can be compared afterwards, showing that
        // resolving the cast stream left liveModel unchanged.
        String channelUrl = live.liveModel.getUrl();
        shadowOf(live).clickMenuItem(R.id.action_cast);
        shadowOf(Looper.getMainLooper()).idle();
        CastDialog cast = (CastDialog) live.getSupportFragmentManager().findFragmentByTag(CastDialog.class.getName());
        cast.getView().findViewById(R.id.web_caster_textView).performClick();
        Intent chooser = shadowOf(live).getNextStartedActivity();
        // The web caster row starts a chooser; the wrapped EXTRA_INTENT carries the cast address,
        // which must contain the /live/media/ path.
        String castUrl = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
        assertTrue(castUrl.contains("/live/media/"));
        assertEquals(channelUrl, live.liveModel.getUrl());
    }

    @Test
    public void aGuestSwappingToTheChatGetsTheLoginDialog() {
        FirebaseApp.initializeApp(context); // the manifest's FirebaseInitProvider does not run under Robolectric
        LiveActivity live = live(context, "tv_1").get();
        shadowOf(live).clickMenuItem(R.id.action_swap);
        shadowOf(Looper.getMainLooper()).idle();
        // The login dialog is looked up under the tag "LiveActivity" after the looper is idled.
        assertTrue(live.getSupportFragmentManager().findFragmentByTag("LiveActivity") instanceof AuthenticationDialog);
    }

    @Test
    public void aLoggedInUserSwapsBetweenTheRoomChatAndThePrivateChats() {
        XmppTestSupport.saveAccount(context, XmppTestSupport.newId("l"));
        // Saving an account and clearing the guest flag make the user count as logged in, so the
        // chat frame starts with ChatRoomFragment.
        AccountStore.setGuest(context, false);
        LiveActivity live = live(context, "tv_1").get();
        FragmentManager fragments = live.getSupportFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentById(R.id.chat_frame) instanceof ChatRoomFragment);
        shadowOf(live).clickMenuItem(R.id.action_swap);
        // Fragment transactions are committed on the main looper, so it is idled after each swap
        // before the chat frame is read; every swap alternates between the room chat and the
        // private chats.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentById(R.id.chat_frame) instanceof PrivateChatFragment);
        shadowOf(live).clickMenuItem(R.id.action_swap);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentById(R.id.chat_frame) instanceof ChatRoomFragment);
    }
}
