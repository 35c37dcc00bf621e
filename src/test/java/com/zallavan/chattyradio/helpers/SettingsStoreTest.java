/*
 * Checks how SettingsStore and AccountStatus read settings. Shipped defaults apply until a sync
 * payload is saved, and then the synced keys take over. It also covers first-launch flags, local
 * settings persisted to the "Nilo" preferences file, and the interstitial rate limit. Each test
 * starts from fresh Robolectric preferences, so the first reads in a test see only shipped values.
 */
package com.zallavan.chattyradio.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.zallavan.chattyradio.models.data.LocalSettingsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void shippedDefaultsUntilASyncThenSyncedKeysOverDefaults() {
        // The shipped defaults are a local server on port 8080 and XMPP port 5222, with no login
        // required.
        assertEquals("http://127.0.0.1:8080/", SettingsStore.getInstance(context).getSettings().getServerUrl());
        assertEquals(5222, SettingsStore.getInstance(context).getSettings().getXmppPort());
        assertFalse(AccountStatus.isLoginRequired(context));

        // The payload nests server settings under "settings" and the login flag under
        // "loginPolicy". Keys it leaves out, such as the purchase settings, keep their shipped
        // values, which the upgrade check below relies on.
        SettingsStore.saveSettings(context, "{\"settings\":{\"serverUrl\":\"http://127.0.0.1:9999/\","
                + "\"xmppHost\":\"127.0.0.1\",\"xmppPort\":5333},\"loginPolicy\":{\"loginRequired\":true}}");

        assertEquals("http://127.0.0.1:9999/", SettingsStore.getInstance(context).getSettings().getServerUrl());
        assertTrue(AccountStatus.isLoginRequired(context));
        assertTrue(SettingsStore.getInstance(context).getPurchaseSettings().isUpgradeEnabled());
    }

    @Test
    public void firstLaunchDefaultsAndLocalSettingsStoredWhereSettingsListens() {
        assertFalse(SettingsStore.isLaunched(context));
        // The FG model is read before defaults are applied, so "radio_1" is what the getter
        // returns with nothing stored.
        assertEquals("radio_1", SettingsStore.getFGModel(context).getCode());
        SettingsStore.applyDefaultSettings(context);
        SettingsStore.setLaunched(context);

        ArrayList<String> changedKeys = new ArrayList<>();
        // The listener records every key written to the preferences file. This shows that
        // saveLocalSettings writes under "KEY_LOCAL_SETTINGS" in "Nilo", where a change listener
        // can see it.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> changedKeys.add(key);
        context.getSharedPreferences("Nilo", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
        LocalSettingsModel settings = SettingsStore.getLocalSettings(context);
        // A fresh install's local settings start at automatic video quality; the round trip below
        // changes it to low and reads it back.
        assertEquals(OptionMaps.QUALITY_AUTO, settings.getVideoQuality());
        settings.setVideoQuality(OptionMaps.QUALITY_LOW);
        SettingsStore.saveLocalSettings(context, settings);

        assertTrue(changedKeys.contains("KEY_LOCAL_SETTINGS"));
        assertEquals(OptionMaps.QUALITY_LOW, SettingsStore.getLocalSettings(context).getVideoQuality());
        assertTrue(SettingsStore.isLaunched(context));
    }

    @Test
    public void interstitialWaitsForTheFrequencyAfterAShow() {
        // With no interstitial shown yet, the first one is allowed. Recording a show then blocks
        // the next one until the frequency window has passed.
        assertTrue(SettingsStore.shouldShowInterstitial(context));
        SettingsStore.onInterstitialShown(context);
        assertFalse(SettingsStore.shouldShowInterstitial(context));
        // shipped: 180 s between interstitials; a synced frequency of 0 lets the next one through
        SettingsStore.saveSettings(context, "{\"ads\":{\"interstitialNetwork\":\"mob\",\"interstitialFrequency\":0}}");
        assertTrue(SettingsStore.shouldShowInterstitial(context));
    }
}
