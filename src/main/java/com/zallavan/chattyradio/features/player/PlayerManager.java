/*
 * One static slot that each setActive replaces; getActive returns null until it is set, or after
 * setActive(null).
 */
package com.zallavan.chattyradio.features.player;

import com.zallavan.chattyradio.shows.fragments.SeriesFragment;

/** The shows list on screen, if any, so that a sheet that changes the favourites reloads it. */
public class PlayerManager {

    private static SeriesFragment active;

    public static SeriesFragment getActive() {
        return active;
    }

    public static void setActive(SeriesFragment fragment) {
        active = fragment;
    }
}
