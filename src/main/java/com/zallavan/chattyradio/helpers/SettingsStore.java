/*
 * Keeps two kinds of settings behind one class. The remote settings are a JSON document saved
 * under KEY_SETTINGS. getInstance merges it over the shipped defaults at the top level, has Gson
 * fill the private fields below, and caches the result until the stored string changes, so a
 * saveSettings or saveAdsSettings call is picked up by the next getInstance. The static getters
 * and setters keep device-local choices as single keys in the same preferences file, with defaults
 * for keys never written. isAdFree, shouldShowInterstitial and getNotificationTopics combine both
 * kinds.
 */
package com.zallavan.chattyradio.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zallavan.chattyradio.M3uPlayer.model.XtreamModel;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.models.data.AppModel;
import com.zallavan.chattyradio.models.data.FGModel;
import com.zallavan.chattyradio.models.data.LocalSettingsModel;
import com.zallavan.chattyradio.models.data.NotificationTopic;
import com.zallavan.chattyradio.models.data.TopicModel;
import com.zallavan.chattyradio.models.data.settings.SocialModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

/**
 * The app's settings. An instance is the remote settings downloaded by the sync (Gson fields
 * below); until the first sync it holds the shipped defaults of res/raw/default_settings.json, so
 * it is never null. The static members keep the device-local state in SharedPreferences "Nilo".
 */
public class SettingsStore {

    /**
     * Every key of this class, the remote JSON and the local state alike, lives in this one
     * preferences file.
     */
    private static final String PREFS = "Nilo";
    private static final String KEY_SETTINGS = "KEY_SETTINGS";
    /**
     * The parsed settings shared by all callers. It is replaced whole when the stored JSON
     * changes.
     */
    private static SettingsStore instance;
    /**
     * The exact JSON string that instance was parsed from, or null when nothing was stored. It is
     * compared on each getInstance call to decide whether to parse again.
     */
    private static String instanceJson;

    /**
     * Gson fills these by field name from the top-level keys of the merged JSON (for example
     * "update", "apps", "ads"). A key absent from both the defaults and the stored JSON leaves its
     * field at null, false or 0.
     */
    private Settings settings;
    private AppsSettings apps;
    private UpdateInfo update;
    private Features features;
    private Support support;
    private AppInfo appInfo;
    private Coupon coupon;
    private ArrayList<SocialModel> socials;
    private AdsSettings ads;
    private PurchaseSettings purchase;
    private MessageOfDay messageOfDay;
    private LoginPolicy loginPolicy;
    /**
     * Filled from the remote JSON's "loggedIn" key like the other fields; nothing on the device
     * sets it.
     */
    private boolean loggedIn;
    /**
     * The remote topic list; getNotificationTopics merges the user's saved ticks into copies of
     * it.
     */
    private ArrayList<NotificationTopic> notificationTopics;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The current remote settings, parsed again only when the stored JSON changed. */
    public static synchronized SettingsStore getInstance(Context context) {
        // The preferences are read on every call. Because apply updates the in-memory preferences
        // at once, a save is seen by the very next call, even before it reaches disk.
        String json = prefs(context).getString(KEY_SETTINGS, null);
        // Objects.equals treats two nulls as equal, so with no stored JSON the defaults are parsed
        // once and then reused.
        if (instance == null || !Objects.equals(json, instanceJson)) {
            instance = parse(context, json);
            instanceJson = json;
        }
        return instance;
    }

    /**
     * Stores the remote settings JSON (as a sync receives it, or as a test points the app at its
     * servers). Top-level keys the JSON lacks keep their shipped defaults.
     */
    public static void saveSettings(Context context, String json) {
        // The string is stored as given; merging with the defaults happens only when getInstance
        // parses it.
        prefs(context).edit().putString(KEY_SETTINGS, json).apply();
    }

    /** Stores the remote ads settings (AdsService) in place of the synced "ads" object. */
    public static synchronized void saveAdsSettings(Context context, String json) {
        // Before any sync the stored object is empty, so the result holds only "ads" and every
        // other top-level key keeps its shipped default.
        JsonObject stored = JsonParser.parseString(prefs(context).getString(KEY_SETTINGS, "{}")).getAsJsonObject();
        // add replaces any existing "ads" member whole, while the other synced keys stay as they
        // were.
        stored.add("ads", JsonParser.parseString(json));
        saveSettings(context, stored.toString());
    }

    private static SettingsStore parse(Context context, String json) {
        JsonObject merged = JsonParser.parseString(readDefaults(context)).getAsJsonObject();
        // Null means no sync yet, which leaves the shipped defaults untouched.
        if (json != null) {
            // The merge is shallow: a stored top-level object replaces the default one entirely.
            // For example, a stored "ads" of {"enabled":true} leaves interstitialFrequency at 0,
            // not at the shipped value.
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                merged.add(entry.getKey(), entry.getValue());
            }
        }
        // Gson skips static fields, so only the instance fields are filled. Stored JSON that is
        // not an object throws from the parsing above, and getInstance passes that on to its
        // caller.
        return new Gson().fromJson(merged, SettingsStore.class);
    }

    private static String readDefaults(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.default_settings);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // An empty resource has no token, and next then throws NoSuchElementException.
            return scanner.next();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- remote settings

    public Settings getSettings() {
        return settings;
    }

    public AppsSettings getAppsSettings() {
        return apps;
    }

    public UpdateInfo getUpdateInfo() {
        return update;
    }

    public Features getFeatures() {
        return features;
    }

    public Support getSupport() {
        return support;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public ArrayList<SocialModel> getSocials() {
        return socials;
    }

    public AdsSettings getAdsSettings() {
        return ads;
    }

    public PurchaseSettings getPurchaseSettings() {
        return purchase;
    }

    public MessageOfDay getMessageOfDay() {
        return messageOfDay;
    }

    public LoginPolicy getLoginPolicy() {
        return loginPolicy;
    }

    /** False when the server ended the session (the "FG expired" sheet). */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    public static class Settings {
        private String serverUrl;
        private String xmppHost;
        private int xmppPort;

        /** Base URL of the API and of the images under live/img/; ends in "/". */
        public String getServerUrl() {
            return serverUrl;
        }

        public String getXmppHost() {
            return xmppHost;
        }

        public int getXmppPort() {
            return xmppPort;
        }
    }

    public static class AppsSettings {
        private List<String> bannedApps;

        public List<String> getBannedApps() {
            return bannedApps;
        }
    }

    public static class UpdateInfo {
        private String version;
        private boolean updateEnabled;
        private boolean forced;
        private String storeUrl;
        private String webUrl;
        private String message;
        private String messageAr;
        private String messageFr;

        public String getVersion() {
            return version;
        }

        public boolean isUpdateEnabled() {
            return updateEnabled;
        }

        public boolean isForced() {
            return forced;
        }

        public String getStoreUrl() {
            return storeUrl;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public String getMessage() {
            return message;
        }

        public String getMessageAr() {
            return messageAr;
        }

        public String getMessageFr() {
            return messageFr;
        }
    }

    public static class Features {
        private boolean billingEnabled;
        /**
         * Has no getter; the static isDeviceCheckDisabled reads it straight from the current
         * instance.
         */
        private boolean deviceCheckDisabled;
        private boolean chatEnabled;

        public boolean isBillingEnabled() {
            return billingEnabled;
        }

        public boolean isChatEnabled() {
            return chatEnabled;
        }
    }

    public static class Support {
        private String supportId;
        private String dedicatedSupportId;

        public String getSupportId() {
            return supportId;
        }

        public String getDedicatedSupportId() {
            return dedicatedSupportId;
        }
    }

    public static class AppInfo {
        private String rateUrl;
        private AppModel ourApps;

        public String getRateUrl() {
            return rateUrl;
        }

        public AppModel getOurApps() {
            return ourApps;
        }
    }

    public static class Coupon {
        private boolean active;
        /**
         * Held as the raw string from the JSON; nothing here parses it or checks it against
         * active.
         */
        private String expiryDate;

        public boolean isActive() {
            return active;
        }

        public String getExpiryDate() {
            return expiryDate;
        }
    }

    public static class AdsSettings {
        private boolean enabled;
        private String adsUrl;
        private String homeBannerNetwork;
        private String liveBannerNetwork;
        private String interstitialNetwork;
        private String homeNativeNetwork;
        private String liveNativeNetwork;
        /**
         * In seconds; shouldShowInterstitial multiplies it by 1000 to compare it with
         * milliseconds.
         */
        private int interstitialFrequency;

        public boolean isEnabled() {
            return enabled;
        }

        public String getAdsUrl() {
            return adsUrl;
        }

        public String getHomeBannerNetwork() {
            return homeBannerNetwork;
        }

        public String getLiveBannerNetwork() {
            return liveBannerNetwork;
        }

        public String getInterstitialNetwork() {
            return interstitialNetwork;
        }

        public String getHomeNativeNetwork() {
            return homeNativeNetwork;
        }

        public String getLiveNativeNetwork() {
            return liveNativeNetwork;
        }
    }

    public static class PurchaseSettings {
        private boolean upgradeEnabled;

        public boolean isUpgradeEnabled() {
            return upgradeEnabled;
        }
    }

    public static class MessageOfDay {
        private String link;
        private String message;
        private String messageAr;

        /** Null when there is no message of the day. */
        public String getLink() {
            return link;
        }

        public String getMessage() {
            return message;
        }

        public String getMessageAr() {
            return messageAr;
        }
    }

    public static class LoginPolicy {
        private boolean loginRequired;
        private boolean guestAllowed;

        public boolean isLoginRequired() {
            return loginRequired;
        }

        public boolean isGuestAllowed() {
            return guestAllowed;
        }
    }

    // ---------------------------------------------------------------- device-local state

    public static boolean isDeviceCheckDisabled(Context context) {
        // Goes through getInstance, so it reflects the latest stored remote settings.
        return getInstance(context).features.deviceCheckDisabled;
    }

    public static boolean isLaunched(Context context) {
        // False until setLaunched runs once. Nothing here resets it, not even clear.
        return prefs(context).getBoolean("KEY_LAUNCHED", false);
    }

    public static void setLaunched(Context context) {
        prefs(context).edit().putBoolean("KEY_LAUNCHED", true).apply();
    }

    /** "FG" for the app's own channels (also when unset); any other mode plays M3U lists. */
    public static String getAppMode(Context context) {
        return prefs(context).getString("KEY_APP_MODE", "FG");
    }

    public static void setAppMode(Context context, String mode) {
        prefs(context).edit().putString("KEY_APP_MODE", mode).apply();
    }

    /** The FG code sent with a sync; "radio_1" until a login stores the server's. */
    public static FGModel getFGModel(Context context) {
        String json = prefs(context).getString("KEY_FG_MODEL", null);
        // Without a stored model, a new FGModel("radio_1") is built on each call and is not saved.
        return json == null ? new FGModel("radio_1") : new Gson().fromJson(json, FGModel.class);
    }

    public static void setFGModel(Context context, FGModel model) {
        prefs(context).edit().putString("KEY_FG_MODEL", new Gson().toJson(model)).apply();
    }

    /** Forgets the session's mode and FG model (back to their defaults); AccountStore is kept. */
    public static void clear(Context context) {
        // Only these two keys go. The launch flag, local settings, tips, topics, playing channel
        // and interstitial timing all survive.
        prefs(context).edit().remove("KEY_APP_MODE").remove("KEY_FG_MODEL").apply();
    }

    /** First-launch defaults: the local settings start from LocalSettingsModel's defaults. */
    public static void applyDefaultSettings(Context context) {
        // Overwrites any local settings already saved with a fresh LocalSettingsModel.
        saveLocalSettings(context, new LocalSettingsModel());
    }

    public static LocalSettingsModel getLocalSettings(Context context) {
        String json = prefs(context).getString("KEY_LOCAL_SETTINGS", null);
        // When nothing was saved, a fresh default is returned but not stored, so edits must go
        // through saveLocalSettings to persist.
        return json == null ? new LocalSettingsModel() : new Gson().fromJson(json, LocalSettingsModel.class);
    }

    public static void saveLocalSettings(Context context, LocalSettingsModel model) {
        prefs(context).edit().putString("KEY_LOCAL_SETTINGS", new Gson().toJson(model)).apply();
    }

    public static XtreamModel getXtreamSettings(Context context) {
        String json = prefs(context).getString("KEY_XTREAM_SETTINGS", null);
        // Nothing in this class writes KEY_XTREAM_SETTINGS; an unset key gives a new XtreamModel.
        return json == null ? new XtreamModel() : XtreamModel.fromJson(json);
    }

    public static String getPlayingId(Context context) {
        // Returns an empty string, not null, when no id was stored.
        return prefs(context).getString("KEY_PLAYING_ID", "");
    }

    public static void setPlayingId(Context context, String id) {
        prefs(context).edit().putString("KEY_PLAYING_ID", id).apply();
    }

    public static String getPlayingName(Context context) {
        return prefs(context).getString("KEY_PLAYING_NAME", "");
    }

    public static void setPlayingName(Context context, String name) {
        prefs(context).edit().putString("KEY_PLAYING_NAME", name).apply();
    }

    /** The topic chosen for a list type ("radio", "tv", ...), or null. */
    public static TopicModel getSelectedTopic(Context context, String type) {
        // One key per type, for example "KEY_TOPIC_radio". For a missing key, Gson turns the null
        // string into a null topic.
        return new Gson().fromJson(prefs(context).getString("KEY_TOPIC_" + type, null), TopicModel.class);
    }

    public static void saveSelectedTopic(Context context, String type, TopicModel topic) {
        // Saving null stores the text "null", which reads back as null.
        prefs(context).edit().putString("KEY_TOPIC_" + type, new Gson().toJson(topic)).apply();
    }

    /** The remote topics, each with the tick the user saved for its id (the remote one before a choice). */
    public static ArrayList<NotificationTopic> getNotificationTopics(Context context) {
        Map<String, String> ticks = new HashMap<>();
        // The saved list is what saveNotificationTopics wrote; only its ids and ticks are used
        // here, never its names.
        List<NotificationTopic> saved = new Gson().fromJson(prefs(context).getString("KEY_NOTIFICATION_TOPICS", "[]"),
                new TypeToken<ArrayList<NotificationTopic>>() {}.getType());
        for (NotificationTopic topic : saved) {
            // Maps each topic id to its saved tick; a duplicate id keeps the last one saved.
            ticks.put(topic.getId(), topic.getSubscribed());
        }
        ArrayList<NotificationTopic> topics = new ArrayList<>();
        // The remote list decides which topics exist and what they are called. A saved id no
        // longer in it is ignored, and a new remote topic gets its remote tick. For example, with
        // remote news and sport and a saved sport, sport takes the saved tick and news keeps the
        // remote one.
        for (NotificationTopic topic : getInstance(context).notificationTopics) {
            // containsKey is used instead of a null check, so a saved null tick still overrides
            // the remote one.
            topics.add(new NotificationTopic(topic.getId(), topic.getName(),
                    ticks.containsKey(topic.getId()) ? ticks.get(topic.getId()) : topic.getSubscribed()));
        }
        return topics;
    }

    public static void saveNotificationTopics(Context context, ArrayList<NotificationTopic> topics) {
        prefs(context).edit().putString("KEY_NOTIFICATION_TOPICS", new Gson().toJson(topics)).apply();
    }

    public static boolean isTipShown(Context context, String key) {
        // Each tip has its own key, "KEY_TIP_" plus its name, which stays false until setTipShown.
        return prefs(context).getBoolean("KEY_TIP_" + key, false);
    }

    public static void setTipShown(Context context, String key) {
        prefs(context).edit().putBoolean("KEY_TIP_" + key, true).apply();
    }

    /**
     * Frequency gate: true before the first shown interstitial and once interstitialFrequency
     * seconds have passed since the last one (onInterstitialShown records each show).
     */
    public static boolean shouldShowInterstitial(Context context) {
        SharedPreferences prefs = prefs(context);
        // A frequency of 60 means 60000 ms: with a show at T, this is false at T+59 s and true
        // from T+60 s. A frequency of 0 always gives true, and 1000L keeps the product in long
        // arithmetic.
        return !prefs.contains("KEY_INTERSTITIAL_SHOWN_AT") || System.currentTimeMillis()
                - prefs.getLong("KEY_INTERSTITIAL_SHOWN_AT", 0) >= getInstance(context).ads.interstitialFrequency * 1000L;
    }

    public static void onInterstitialShown(Context context) {
        // Records wall-clock time, which shouldShowInterstitial measures from.
        prefs(context).edit().putLong("KEY_INTERSTITIAL_SHOWN_AT", System.currentTimeMillis()).apply();
    }

    /** Alternates for the "equal" network: true on AdMob's turn. */
    public static boolean isMobInterstitialTurn(Context context) {
        // Reads the turn and stores its opposite, so calls alternate true, false, true, starting
        // with true on a fresh install.
        boolean turn = prefs(context).getBoolean("KEY_MOB_TURN", true);
        prefs(context).edit().putBoolean("KEY_MOB_TURN", !turn).apply();
        return turn;
    }

    /** No remote ads for a purchase or an active coupon. */
    public static boolean isAdFree(Context context) {
        // A purchase is checked first. The coupon flag comes from the current remote settings, so
        // a later sync can turn it off.
        return com.zallavan.chattyradio.billing.PurchaseStore.hasActivePurchase(context)
                || getInstance(context).coupon.isActive();
    }
}
