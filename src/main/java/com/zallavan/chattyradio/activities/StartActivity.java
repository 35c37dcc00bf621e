/*
 * Runs the startup checks in sequence: each check either shows a dialog and stops, or calls the
 * next one. Results come back through onActivityResult with request codes 11 (the intro), 12 and
 * 13, or through continueLaunch on the instance from getInstance. startApp does the work done on
 * every launch, then either shows the update dialog or picks the route by app mode and account
 * state, registering a guest account when guests are allowed. startTargetActivity forwards
 * notification extras and finishes this screen.
 */
package com.zallavan.chattyradio.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.ads.AdsHelper;
import com.zallavan.chattyradio.chat.model.MyInfoModel;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.dialogs.AuthenticationDialog;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.IdUtils;
import com.zallavan.chattyradio.dialogs2.DialogLauncher;
import com.zallavan.chattyradio.helpers.AccountStatus;
import com.zallavan.chattyradio.helpers.OptionMaps;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.helpers.StringUtils;
import com.zallavan.chattyradio.helpers.DeviceInfo;
import com.zallavan.chattyradio.network.sync.AppSync;
import com.zallavan.chattyradio.models.data.FGModel;
import com.zallavan.chattyradio.models.data.settings.AppCountModel;

import timber.log.Timber;

/**
 * Entry screen that runs the startup checks and then opens HomeActivity. The order is
 * checkFirstRun, then the intro and checkOldVersions on a first launch, then checkBannedApps, then
 * startApp. Any dialog shown on the way halts the chain, and onActivityResult resumes it.
 */
public class StartActivity extends AppCompatActivity {

    /**
     * Last created instance, set in onCreate and never cleared here. getInstance returns null
     * before the first onCreate.
     */
    private static StartActivity instance;

    /**
     * Set by the update sheet when a non-forced update is declined, so the start goes on past the
     * update gate; kept for the process, as the update sheet is shown once per process.
     */
    public static boolean updateDeclined;

    /**
     * Checks the banned package list from settings in order. The first installed package shows the
     * banned-apps dialog and stops the chain, so startApp runs only when none is installed; an
     * empty list goes straight to startApp.
     */
    private void checkBannedApps() {

        boolean isFound = false;

        Timber.d("dev_test: Start :checkBannedApps: " );
        Timber.d("dev_test: Start :getBanned_apps: %s", SettingsStore.getInstance(getApplicationContext()).getAppsSettings().getBannedApps() );

        for (String bannedAppPackage: SettingsStore.getInstance(getApplicationContext()).getAppsSettings().getBannedApps()) {
            if (DeviceInfo.isAppInstalled(this, bannedAppPackage)) {
                Timber.d("dev_test: Start :getBanned_apps found: %s", bannedAppPackage);
                isFound = true;
                DialogLauncher.showBannedAppsDialog(this, bannedAppPackage, getSupportFragmentManager());
                break;
            }
        }

        if (!isFound) {
            startApp();
        }
    }

    /**
     * Only on the first launch: this stores the launched flag, FG mode and the default FG model,
     * drops the stored "settings" entry and applies defaults before opening the intro. Later
     * launches go straight to the banned-app check, skipping the old-version check.
     */
    private void checkFirstRun() {

        if (!SettingsStore.isLaunched(getApplicationContext())) {

            // first time
            SettingsStore.setLaunched(getApplicationContext());

            // open in FG mode from now on
            SettingsStore.setAppMode(getApplicationContext(), "FG");

            // set default fg app mode
            SettingsStore.setFGModel(getApplicationContext(), new FGModel("radio_1"));

            SharedPreferences sharedPreferences = getSharedPreferences("Morgan", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();

            // remove old settings from device
            editor.remove("settings");
            // apply writes in the background; the code does not wait for the removal.
            editor.apply();

            SettingsStore.applyDefaultSettings(getApplicationContext());

            // The intro (terms of use, setup) comes first; its result goes on to checkOldVersions.
            startActivityForResult(new Intent(this, IntroActivity.class), 11);

        } else {
            checkBannedApps();
        }
    }

    /**
     * Same pattern as checkBannedApps over OptionMaps.OLD_VERSION_PACKAGES. It is reached after
     * the intro (code 11) and after an accepted request 12, so each pass can find the next
     * installed old package.
     */
    private void checkOldVersions() {

        boolean isFound = false;

        for (String oldVersionPackage: OptionMaps.OLD_VERSION_PACKAGES) {
            if (DeviceInfo.isAppInstalled(this, oldVersionPackage)) {
                isFound = true;
                DialogLauncher.showOldVersionsDialog(this, oldVersionPackage, getSupportFragmentManager());
                break;
            }
        }

        if (!isFound) {
            checkBannedApps();
        }
    }

    public static StartActivity getInstance() {
        return instance;
    }

    /**
     * Called when a start-up sheet is declined (old versions, a non-forced update): the chain goes
     * on as after a declined uninstall in onActivityResult.
     */
    public void continueLaunch() {
        checkBannedApps();
    }

    /**
     * The target starts with no extras unless the launching intent has a non-empty "message",
     * "LIVE_MODEL" or "tab". In that case all of its extras are copied, and the bundle cannot be
     * null because at least one extra is present.
     */
    private void startTargetActivity(Class target) {

        Bundle bundle = getIntent().getExtras();

        Intent startIntent = new Intent(getApplicationContext(), target);

        if (!StringUtils.isEmpty(getIntent().getStringExtra("message"))
                || !StringUtils.isEmpty(getIntent().getStringExtra("LIVE_MODEL"))
                || !StringUtils.isEmpty(getIntent().getStringExtra("tab"))) {

            Timber.d("dev_test: Start: testt: Intent LIVE_MODEL Extra: %s  %n Intent KEY_MESSAGE Extra: %s  %n Intent KEY_TAB Extra: %s  %n",
                    getIntent().getStringExtra("LIVE_MODEL"),
                    getIntent().getStringExtra("message"),
                    getIntent().getStringExtra("tab"));

            startIntent.putExtras(bundle);

            // clear the current intent so its extras are not handled again
            getIntent().replaceExtras(new Bundle());
            getIntent().setAction("");
            getIntent().setData(null);
            getIntent().setFlags(0);
        }

        startActivity(startIntent);

        // finish removes this screen, so back from the target does not rerun the checks.
        finish();
    }

    /**
     * Lets this screen show over the lock screen, dismiss the keyguard and turn the display on.
     */
    private void setWindowFlags() {

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Returns true only when the installed version string differs from the stored update version
     * and updates are enabled. Any mismatch counts, so "2.1" installed against "2.0" stored also
     * gives true. Any exception, such as missing update info, is logged and treated as no update.
     */
    private boolean isUpdateAvailable() {

        try {

            if (!DeviceInfo.getAppVersion(getApplicationContext()).
                    equals(SettingsStore.getInstance(getApplicationContext()).getUpdateInfo().getVersion()) &&
                    SettingsStore.getInstance(getApplicationContext()).getUpdateInfo().isUpdateEnabled()) {
                return true;
            }
        } catch (Throwable throwable) {
            Timber.d("dev_test: Start :checkUpdate: error = %s", throwable.getMessage() );
        }

        return false;
    }

    private void subscribeTopics() {

        FirebaseMessaging.getInstance().subscribeToTopic("Global_Topic");
        FirebaseMessaging.getInstance().subscribeToTopic("FG_Topic");
    }

    /**
     * Count, sync, ads and topic subscriptions run before the update gate, so they also run when
     * the update dialog stops the launch.
     */
    public void startApp() {

        AppCountModel.incrementCount(getApplicationContext());

        // run app sync
        AppSync appSync = new AppSync(getApplicationContext(), AppSync.getTagName());

        appSync.start();

        // init ads
        AdsHelper.setupAds(this, this);

        // always subscribe, no matter what
        subscribeTopics();

        // After a declined update, updateDeclined is set, so the next pass through continueLaunch
        // skips the dialog.
        if (!updateDeclined && isUpdateAvailable()) {

            DialogLauncher.showUpdateDialog(this, getSupportFragmentManager());

        } else {

            // Applies the same first-launch defaults as checkFirstRun if the launched flag is
            // still unset.
            if (!SettingsStore.isLaunched(getApplicationContext())) {

                SettingsStore.setLaunched(getApplicationContext());

                // open in FG mode from now on
                SettingsStore.setAppMode(getApplicationContext(), "FG");

                // set default fg app mode
                SettingsStore.setFGModel(getApplicationContext(), new FGModel("radio_1"));
            }

            if (SettingsStore.getAppMode(getApplicationContext()).equals("FG")) {

                // A logged-in user reconnects to XMPP and goes home.
                if (AccountStore.isLoggedIn(getApplicationContext())) {

                    ConnectXmpp.xmppLogin(getApplicationContext());

                    startTargetActivity(HomeActivity.class);

                } else {

                    if (AccountStatus.isLoginRequired(getApplicationContext())) {

                        // Login is required, so the authentication dialog is shown and the chain
                        // stops here.
                        AuthenticationDialog.newInstance(getApplicationContext(), false, false).show(getSupportFragmentManager(), getClass().getSimpleName());

                    } else if (AccountStatus.isGuestAllowed(getApplicationContext())) {

                        // The guest identity is a generated user name plus an email built from it,
                        // and the id is the hash of that email.
                        String userName = IdUtils.generateUserName();
                        String email = userName + "@notloggedin.com";

                        MyInfoModel myInfoModel = new MyInfoModel(
                                IdUtils.hashEmail(email),
                                email,
                                userName,
                                userName,
                                "",
                                "",
                                "");

                        // Saved before registering, with the same id, name and password that are
                        // passed to it.
                        AccountStore.saveMyInfo(getApplicationContext(), myInfoModel);
                        // Kept as the signed-in guest, so later launches find this account.
                        AccountStore.setLoggedIn(getApplicationContext(), true);
                        AccountStore.setGuest(getApplicationContext(), true);

                        Timber.d("dev_test: Start: myInfoModel: %s", MyInfoModel.toJson(myInfoModel) );

                        ConnectXmpp.xmppRegistration(getApplicationContext(), myInfoModel.getId(), myInfoModel.getName(), myInfoModel.getPassword());

                        startTargetActivity(HomeActivity.class);

                    } else {

                        // Login is not required and guests are not allowed, so the user goes home
                        // without an account.
                        startTargetActivity(HomeActivity.class);
                    }
                }

            } else {

                // In any non-FG mode the user goes home with no XMPP connection.
                startTargetActivity(HomeActivity.class);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode,
                                 final Intent data) {
        // Request 11 is the intro and always goes on to checkOldVersions. Requests 12 and 13 are
        // handled by result code below.
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 12) {

            // For request 12 only RESULT_OK goes back to checkOldVersions. Every other result
            // continues with checkBannedApps.
            if (resultCode == RESULT_OK) {
                Timber.d("dev_test: Start :onActivityResult: user accepted the (un)install");

                checkOldVersions();

            } else if (resultCode == RESULT_CANCELED) {
                Timber.d("dev_test: Start :onActivityResult: user canceled the (un)install");

                checkBannedApps();

            } else if (resultCode == RESULT_FIRST_USER) {
                Timber.d("dev_test: Start :onActivityResult: failed to (un)install");

                checkBannedApps();

            } else {
                checkBannedApps();
            }
        } else if (requestCode == 11) {
            checkOldVersions();
        } else if (requestCode == 13) {

            // For request 13, every result continues with checkBannedApps.
            if (resultCode == RESULT_OK) {
                Timber.d("dev_test: Start :onActivityResult: user accepted the (un)install");

                checkBannedApps();

            } else if (resultCode == RESULT_CANCELED) {
                Timber.d("dev_test: Start :onActivityResult: user canceled the (un)install");

                checkBannedApps();

            } else if (resultCode == RESULT_FIRST_USER) {
                Timber.d("dev_test: Start :onActivityResult: failed to (un)install");

                checkBannedApps();

            } else {
                checkBannedApps();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWindowFlags();

        setContentView(R.layout.activity_start);

        // Set before the checks run, so getInstance returns this activity by the time any dialog
        // they open is shown.
        instance = this;

        checkFirstRun();
    }
}
