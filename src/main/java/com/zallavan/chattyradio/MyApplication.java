/*
 * Sets up crash reporting in attachBaseContext, sent as JSON by HTTP POST. onCreate then copies
 * the stored server URL into a static field and subscribes to the default EventBus, so later
 * RefreshSettings events overwrite that field.
 */
package com.zallavan.chattyradio;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.zallavan.chattyradio.models.event.RefreshSettings;
import com.zallavan.chattyradio.helpers.SettingsStore;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@AcraCore(
    buildConfigClass = BuildConfig.class,
    reportFormat = StringFormat.JSON
)

@AcraHttpSender(
    uri ="https://collector.tracepot.com/YOUR_APP_ID",
    httpMethod = HttpSender.Method.POST,
    basicAuthLogin = "*****",
    basicAuthPassword = "*****"
)
public class MyApplication extends MultiDexApplication {

    /**
     * Starts empty and stays empty unless a stored server URL is found at startup or a
     * RefreshSettings event arrives.
     */
    public static String settingsUrl = "";
    public static String pendingUrl;
    public static boolean isInForeground = true;
    public static boolean isSettingsLoaded = false;
    public static boolean isReady = false;

    static {
        // Runs once when the class is loaded, before any activity or view is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Runs before onCreate, and comes after super.attachBaseContext so the base context is already
     * attached when ACRA starts.
     */
    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        EventBus.getDefault().register(this);

        // Each lookup level is checked for null. If any level is null, settingsUrl keeps its empty
        // starting value.
        if(SettingsStore.getInstance(this.getApplicationContext()) != null) {
            if(SettingsStore.getInstance(this.getApplicationContext()).getSettings() != null) {
                if(SettingsStore.getInstance(this.getApplicationContext()).getSettings().getServerUrl() != null) {
                    settingsUrl = SettingsStore.getInstance(this.getApplicationContext()).getSettings().getServerUrl();
                }
            }
        }
    }

    /**
     * Runs on the posting thread. It reads the URL without onCreate's null checks, so a null store
     * or null settings throws here.
     */
    @Subscribe
    public void onMessageEvent(RefreshSettings refreshSettings) {
        settingsUrl = SettingsStore.getInstance(this.getApplicationContext()).getSettings().getServerUrl();
    }
}
