/*
 * Checks the settings screen end to end: toggles, option sheets, notification topics, background
 * colour, the web page sheet, the app-store sheet and logout. openSettings stores a logged-in,
 * non-guest account and then opens the home screen on its settings tab; the tests then tap rows
 * and read the saved state back through SettingsStore or AccountStore. Sheets are found by their
 * class-name tag once the main looper has run, and alerts are answered through the latest shadow
 * dialog.
 */
package com.zallavan.chattyradio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.FirebaseApp;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.activities.HomeActivity;
import com.zallavan.chattyradio.activities.HomeActivityTest;
import com.zallavan.chattyradio.activities.StartActivity;
import com.zallavan.chattyradio.chat.model.MessageModel;
import com.zallavan.chattyradio.chat.model.MyInfoModel;
import com.zallavan.chattyradio.chat.model.UserModel;
import com.zallavan.chattyradio.dialogs2.AppDownloadDialog;
import com.zallavan.chattyradio.dialogs2.BackgroundOptionsDialog;
import com.zallavan.chattyradio.dialogs2.GridOptionsDialog;
import com.zallavan.chattyradio.dialogs2.NotificationTopicsDialog;
import com.zallavan.chattyradio.dialogs2.WebViewDialog;
import com.zallavan.chattyradio.helpers.OptionMaps;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.ChatDatabaseHelper;
import com.zallavan.chattyradio.models.data.NotificationTopic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    /**
     * The account is stored and marked logged in and not a guest before the screen is built,
     * because the screen reads that state while it is created. The returned view is that of the
     * fragment inside flContent.
     */
    private View openSettings() {
        AccountStore.saveMyInfo(context, new MyInfoModel("u1", "u1@example.com", "User", "secret", "m", "", ""));
        AccountStore.setLoggedIn(context, true);
        AccountStore.setGuest(context, false);
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class).putExtra("tab", "settings")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    /**
     * Idling first lets the sheet a tap requested attach; type.cast returns null when no sheet has
     * that tag.
     */
    private <T extends DialogFragment> T sheet(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(home.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /**
     * Gives the index of the value in the map's iteration order, which the test takes as the
     * sheet's row order; if QUALITY_LOW were the third value, this returns 2, and -1 means the
     * value is absent.
     */
    private static int position(Map<String, String> labelToValue, String value) {
        return new ArrayList<>(labelToValue.values()).indexOf(value);
    }

    @Test
    public void eachToggleRowSavesItsSettingAndRedrawsItsLabel() {
        View settings = openSettings();
        int[][] rows = {{R.id.notifications_FrameLayout, R.id.notifications_checkBox},
                {R.id.message_notifications_FrameLayout, R.id.message_notifications_checkBox},
                {R.id.server_check_FrameLayout, R.id.server_check_checkBox}};
        // Each toggle starts checked; clicking its frame unticks the box and changes its label to
        // the disabled text.
        for (int[] row : rows) {
            CheckBox box = settings.findViewById(row[1]);
            assertTrue(box.isChecked());
            settings.findViewById(row[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(box.isChecked());
            assertEquals(home.getString(R.string.message_Disabled), box.getText().toString());
        }
        // All three settings are saved as off once the loop ends.
        assertFalse(SettingsStore.getLocalSettings(context).isNotificationsEnabled());
        assertFalse(SettingsStore.getLocalSettings(context).isMessageNotificationsEnabled());
        assertFalse(SettingsStore.getLocalSettings(context).isServerCheckEnabled());
    }

    @Test
    public void videoQualityAndChannelsViewChosenInTheOptionSheetAreShownBack() {
        View settings = openSettings();
        settings.findViewById(R.id.video_quality_FrameLayout).performClick();
        HomeActivityTest.tapRow(sheet(GridOptionsDialog.class).getView().findViewById(R.id.recycleview),
                position(OptionMaps.VIDEO_QUALITIES, OptionMaps.QUALITY_LOW));
        assertEquals(OptionMaps.QUALITY_LOW, SettingsStore.getLocalSettings(context).getVideoQuality());
        // The label shown is mapped back through the same label-to-value map, so the test never
        // depends on the label's wording.
        assertEquals(OptionMaps.VIDEO_QUALITIES.get(((TextView) settings.findViewById(R.id.video_quality_status_TextView))
                .getText().toString()), OptionMaps.QUALITY_LOW);

        settings.findViewById(R.id.channels_view_FrameLayout).performClick();
        HomeActivityTest.tapRow(sheet(GridOptionsDialog.class).getView().findViewById(R.id.recycleview),
                position(OptionMaps.CHANNELS_VIEWS, OptionMaps.VIEW_LIST));
        // The channels-view label must map to the list view that was just chosen.
        assertEquals(OptionMaps.VIEW_LIST, OptionMaps.CHANNELS_VIEWS.get(
                ((TextView) settings.findViewById(R.id.channels_view_status_TextView)).getText().toString()));
    }

    @Test
    public void notificationTopicsChosenInTheSheetAreSaved() {
        FirebaseApp.initializeApp(context); // the manifest's FirebaseInitProvider does not run under Robolectric
        // The saved topic starts unsubscribed, with the string "0".
        SettingsStore.saveSettings(context, "{\"notificationTopics\":[{\"id\":\"News_Topic\",\"name\":\"News\",\"subscribed\":\"0\"}]}");
        View settings = openSettings();
        settings.findViewById(R.id.customize_notification_textvew).performClick();
        NotificationTopicsDialog sheet = sheet(NotificationTopicsDialog.class);
        // Ticking the row alone saves nothing; the action button stores the choice.
        HomeActivityTest.tapRow(sheet.getView().findViewById(R.id.recycleview), 0);
        sheet.getView().findViewById(R.id.btn_action).performClick();

        assertEquals("1", SettingsStore.getNotificationTopics(context).get(0).getSubscribed());

        // A topic that the server adds after the saved choice is listed, with the saved tick kept.
        SettingsStore.saveSettings(context, "{\"notificationTopics\":[{\"id\":\"News_Topic\",\"name\":\"News\",\"subscribed\":\"0\"},"
                + "{\"id\":\"Sports_Topic\",\"name\":\"Sports\",\"subscribed\":\"1\"}]}");
        // The newly added topic is appended after the stored one, and the stored one keeps its "1"
        // rather than the server's "0".
        ArrayList<NotificationTopic> topics = SettingsStore.getNotificationTopics(context);
        assertEquals(2, topics.size());
        assertEquals("1", topics.get(0).getSubscribed());
        assertEquals("Sports_Topic", topics.get(1).getId());
    }

    @Test
    public void aColourPickedForTheBackgroundIsAppliedToTheWindow() {
        View settings = openSettings();
        settings.findViewById(R.id.background_FrameLayout).performClick();
        // The colour option opens a picker alert, and pressing its positive button accepts the
        // colour the test expects, red.
        sheet(BackgroundOptionsDialog.class).getView().findViewById(R.id.color_textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, ((ColorDrawable) home.getWindow().getDecorView().getBackground()).getColor());
        // The colour is stored as the decimal string of its int value.
        assertEquals(String.valueOf(Color.RED), SettingsStore.getLocalSettings(context).getBackground());
    }

    @Test
    public void thePrivacyPageOpensInTheWebSheet() {
        View settings = openSettings();
        settings.findViewById(R.id.privacy_policy_FrameLayout).performClick();
        WebView page = sheet(WebViewDialog.class).getView().findViewById(R.id.webView);
        // The sheet loads the privacy address straight away.
        assertEquals("https://privacy.example/app/", shadowOf(page).getLastLoadedUrl());

        // An image or script of the page that fails to load leaves the page as it is.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(page).getWebViewClient().onReceivedError(page, image, null);
        // The loaded address is unchanged, so no error page replaced the content.
        assertEquals("https://privacy.example/app/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void ourAppsOffersTheStoresOfTheSettingsAndOpensTheOneChosen() {
        SettingsStore.saveSettings(context, "{\"appInfo\":{\"ourApps\":{\"playStoreLink\":\"https://play.example/our\","
                + "\"aptoideLink\":\"\",\"apkPureLink\":\"https://apkpure.example/our\"}}}");
        openSettings().findViewById(R.id.our_apps_FrameLayout).performClick();
        View stores = sheet(AppDownloadDialog.class).getView();
        // The store that has no link is hidden.
        assertEquals(View.GONE, stores.findViewById(R.id.aptoide_textView).getVisibility());
        stores.findViewById(R.id.apkpure_textView).performClick();
        // The chosen store's link comes back as the data of the intent the application started.
        assertEquals("https://apkpure.example/our",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutReturnsToAFreshStart() {
        View settings = openSettings();
        // One stored conversation lets the test check that logout clears the chat database.
        new ChatDatabaseHelper(context).saveMessage(new MessageModel("m-1", new UserModel("friend", "Friend", "f"), "hi",
                new UserModel("u1")));
        assertEquals(1, new ChatDatabaseHelper(context).getDialogs().size());
        settings.findViewById(R.id.logout_FrameLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AccountStore.isLoggedIn(context));
        assertTrue(new ChatDatabaseHelper(context).getDialogs().isEmpty());
        // After logout the app restarts at StartActivity and the home screen finishes.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
