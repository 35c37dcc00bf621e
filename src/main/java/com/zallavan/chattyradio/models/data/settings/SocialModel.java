/*
 * One social link from the remote settings, with a name, a target url and an icon URL. Gson fills
 * the fields by reflection, and the class is read-only.
 */
package com.zallavan.chattyradio.models.data.settings;

/** A social link of the remote settings. */
public class SocialModel {
    private String name;
    private String url;
    private String icon;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /** URL of the link's icon. */
    public String getIcon() {
        return icon;
    }
}
