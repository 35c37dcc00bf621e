/*
 * Static entry points for leaving the current screen: opening a channel in the live player, an
 * external link, the store choice for the app's other apps, or a full restart at the start screen.
 * Intents get FLAG_ACTIVITY_NEW_TASK whenever the context may not be an activity, because starting
 * an activity from a non-activity context needs it.
 */
package com.zallavan.chattyradio.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.zallavan.chattyradio.activities.LiveActivity;
import com.zallavan.chattyradio.activities.StartActivity;
import com.zallavan.chattyradio.dialogs2.DialogLauncher;
import com.zallavan.chattyradio.models.data.LiveModel;

import timber.log.Timber;

public class ActionHelper {

    /** Opens the channel (or show) in LiveActivity. */
    public static void playChannel(Context context, LiveModel model) {
        Intent intent = new Intent(context, LiveActivity.class);
        // The model travels as a JSON string under "LIVE_MODEL", so LiveActivity must read it back
        // with that key and LiveModel's JSON form.
        intent.putExtra("LIVE_MODEL", LiveModel.toJson(model));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the URL in the browser or the store app. */
    public static void openLink(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Always a new task, so the link can be opened from any context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | NullPointerException e) {
            // When no app can handle the URL, or a NullPointerException is raised, the failure is
            // only logged at debug level and the caller gets no signal.
            Timber.d("ActionHelper: openLink: %s", e.getMessage());
        }
    }

    /** The store choice (AppDownloadDialog) for our apps, over the screen given as context. */
    public static void openOurApps(Context context) {
        // The context must be a FragmentActivity because its fragment manager hosts the dialog.
        // Any other context fails the cast with a ClassCastException.
        DialogLauncher.showAppDownloadDialog(context, SettingsStore.getInstance(context).getAppInfo().getOurApps(),
                ((FragmentActivity) context).getSupportFragmentManager());
    }

    /** Starts the app afresh from StartActivity (after a logout). */
    public static void restart(Context context, Activity activity) {
        Intent intent = new Intent(context, StartActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the task's existing screens, leaving
        // StartActivity alone at its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (activity != null) {
            activity.finish();
        }
    }
}
