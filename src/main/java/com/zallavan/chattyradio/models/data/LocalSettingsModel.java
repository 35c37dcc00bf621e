/*
 * Holds device-local preferences: the last menu item, an optional startup channel, the background,
 * video quality, channel list view and three on/off switches. SettingsStore reads and writes it as
 * JSON, and callers change it only through the setters.
 */
package com.zallavan.chattyradio.models.data;

import com.zallavan.chattyradio.helpers.OptionMaps;

/**
 * Device-local settings, stored as JSON by SettingsStore. The field values below are the defaults
 * of a first launch (Gson keeps them for keys a stored JSON lacks).
 */
public class LocalSettingsModel {
    /**
     * 0 until a menu item is saved.
     */
    private int lastMenuItemId;
    /**
     * Null until a channel is chosen. When set, the whole LiveModel is stored inside the settings
     * JSON.
     */
    private LiveModel startupChannel;
    /** "" = default, "background" = the saved image, else a colour int as a decimal string. */
    private String background = "";
    /**
     * Default values come from OptionMaps constants, so the valid choices are defined there.
     */
    private String videoQuality = OptionMaps.QUALITY_AUTO;
    private String channelsView = OptionMaps.VIEW_GRID;
    /**
     * All three switches start enabled.
     */
    private boolean serverCheckEnabled = true;
    private boolean notificationsEnabled = true;
    private boolean messageNotificationsEnabled = true;

    public int getLastMenuItemId() {
        return lastMenuItemId;
    }

    public void setLastMenuItemId(int lastMenuItemId) {
        this.lastMenuItemId = lastMenuItemId;
    }

    public LiveModel getStartupChannel() {
        return startupChannel;
    }

    public void setStartupChannel(LiveModel startupChannel) {
        this.startupChannel = startupChannel;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }

    public String getChannelsView() {
        return channelsView;
    }

    public void setChannelsView(String channelsView) {
        this.channelsView = channelsView;
    }

    public boolean isServerCheckEnabled() {
        return serverCheckEnabled;
    }

    public void setServerCheckEnabled(boolean serverCheckEnabled) {
        this.serverCheckEnabled = serverCheckEnabled;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public boolean isMessageNotificationsEnabled() {
        return messageNotificationsEnabled;
    }

    public void setMessageNotificationsEnabled(boolean messageNotificationsEnabled) {
        this.messageNotificationsEnabled = messageNotificationsEnabled;
    }
}
