/*
 * Sets the activity window's look: a background from the saved local settings, a black background
 * for lights off, or immersive fullscreen through system UI flags. applyWindowStyle and
 * turnLightOff both replace the same window background, so whichever runs last wins.
 */
package com.zallavan.chattyradio.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.zallavan.chattyradio.messaging.utils.ImageSaver;

public class ScreenHelper {

    /**
     * Applies the window background of the local settings: "" the theme's default, "background"
     * the saved image, else a colour int. Also turns the light back on after turnLightOff.
     */
    public static void applyWindowStyle(Context context, Window window, int orientation) {
        String background = SettingsStore.getLocalSettings(context).getBackground();
        TypedValue themeBackground = new TypedValue();
        // The theme's own window background serves as the default and is also handed to ImageSaver
        // as its fallback resource.
        context.getTheme().resolveAttribute(android.R.attr.windowBackground, themeBackground, true);
        if (StringUtils.isEmpty(background)) {
            window.setBackgroundDrawableResource(themeBackground.resourceId);
        } else if (background.equals("background")) {
            window.setBackgroundDrawable(ImageSaver.loadDrawable(context, "background", "jpg", themeBackground.resourceId));
        } else {
            // The colour is stored as a decimal int. For example, "-16777216" is 0xFF000000, which
            // is opaque black. Any other text throws NumberFormatException.
            window.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(background)));
        }
    }

    /** Lights off: a black window behind the player. */
    public static void turnLightOff(Context context, Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    /** Hides the status and navigation bars (immersive). */
    public static void applyFullscreenWindow(Window window) {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again. The LAYOUT
        // flags lay content out as if the bars were gone, so it doesn't jump when they come and
        // go.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
