/*
 * Checks where StartActivity sends the user on launch. On first launch it goes through the intro
 * and on to HomeActivity. A banned installed app or an available update stops on a ModDialog
 * sheet, and settings that require login lead to the login dialog. Each test first sets up state
 * (the launched flag, saved settings, installed packages, the package version) and only then
 * builds StartActivity, whose routing is checked right after setup(). The outcome is read back
 * through the ModDialog's class-name tag and the class name of the next started activity.
 */
package com.zallavan.chattyradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.TestBackend;
import com.zallavan.chattyradio.dialogs.AuthenticationDialog;
import com.zallavan.chattyradio.dialogs2.ModDialog;
import com.zallavan.chattyradio.helpers.AccountStatus;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.network.sync.AppSync;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FirebaseApp.initializeApp(context); // the manifest's FirebaseInitProvider does not run under Robolectric
    }

    static ModDialog sheet(androidx.fragment.app.FragmentActivity activity) {
        // The main looper is idled so a pending fragment transaction is committed before the
        // lookup; the result is null if no ModDialog was added.
        shadowOf(Looper.getMainLooper()).idle();
        return (ModDialog) activity.getSupportFragmentManager().findFragmentByTag(ModDialog.class.getName());
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the recorded intent, so a second call on the same
        // activity sees the next one, or null when none is left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchGoesThroughTheIntroToHomeAsAGuestKeptForLaterLaunches() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The intro is started for a result. Before any result arrives, the first launch has
        // already set the launched flag, the "FG" app mode and radio_1 as its model.
        Intent intro = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(SettingsStore.isLaunched(context));
        assertEquals("FG", SettingsStore.getAppMode(context));
        assertEquals("radio_1", SettingsStore.getFGModel(context).getCode());

        // Delivering RESULT_OK for the intro intent moves on to HomeActivity and logs in a guest;
        // the guest id is kept to compare with the next launch.
        shadowOf(start).receiveResult(intro, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), started(start));
        assertTrue(AccountStore.isLoggedIn(context));
        assertTrue(AccountStatus.isGuest(context));
        String guestId = AccountStore.getMyInfo(context).getId();

        // With the launched flag now set, a second StartActivity skips the intro, goes straight to
        // HomeActivity and keeps the same guest id.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), started(again));
        assertEquals(guestId, AccountStore.getMyInfo(context).getId());
    }

    @Test
    public void anInstalledBannedAppBlocksWithTheSheet() {
        SettingsStore.setLaunched(context);
        SettingsStore.saveSettings(context, "{\"apps\":{\"bannedApps\":[\"com.banned.app\"]}}");
        PackageInfo banned = new PackageInfo();
        banned.packageName = "com.banned.app";
        // The package is both listed under apps.bannedApps in the saved settings and reported as
        // installed by the package manager shadow.
        shadowOf(context.getPackageManager()).installPackage(banned);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ModDialog sheet = sheet(start);
        assertEquals("KEY_BANNED_APPS", sheet.getArguments().getString("type"));
        // The sheet cannot be dismissed and no activity is started, so the start halts on it.
        assertFalse(sheet.isCancelable());
        assertNull(started(start));
    }

    @Test
    public void anAvailableUpdateHaltsOnTheSheetAndADeclineGoesOnToHome() {
        // The installed versionName "1.0" must count as older than the advertised "99.0"; with
        // updateEnabled true and forced false, the sheet offers an optional update.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.0";
        SettingsStore.setLaunched(context);
        SettingsStore.saveSettings(context, "{\"update\":{\"version\":\"99.0\",\"updateEnabled\":true,"
                + "\"forced\":false,\"message\":\"A new version\"}}");

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ModDialog sheet = sheet(start);
        assertEquals("KEY_UPDATE", sheet.getArguments().getString("type"));
        assertNull(started(start));

        // Clicking cancel on the sheet continues the normal start to HomeActivity.
        sheet.getView().findViewById(R.id.cancel_button).performClick();
        assertEquals(HomeActivity.class.getName(), started(start));
    }

    @Test
    public void aServerThatRequiresLoginEndsTheNextStartInTheLoginDialog() throws Exception {
        Backend backend = TestBackend.start(context);
        // The backend serves these settings; once AppSync has stored them and AccountStatus
        // reports login as required, the backend is stopped, so the start works from the stored
        // settings.
        Files.writeString(TestBackend.dataDir.resolve("settings.json"),
                "{\"loginPolicy\":{\"loginRequired\":true,\"guestAllowed\":false}}");
        SettingsStore.setLaunched(context);
        new AppSync(context, AppSync.getTagName()).start();
        TestBackend.waitFor(() -> AccountStatus.isLoginRequired(context));
        backend.stop();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The login dialog is added under the tag "StartActivity", no activity is started and the
        // user stays logged out.
        assertTrue(start.getSupportFragmentManager().findFragmentByTag("StartActivity") instanceof AuthenticationDialog);
        assertNull(started(start));
        assertFalse(AccountStore.isLoggedIn(context));
    }
}
