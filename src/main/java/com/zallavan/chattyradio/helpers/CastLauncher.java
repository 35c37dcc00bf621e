/*
 * Static device actions that hand off to the system or to other apps: casting through the cast or
 * wireless-display settings, sending a stream to a player chooser, sharing the app's store link,
 * clearing the logged-in session, and deciding rotation from whether the device is a TV. The cast
 * calls swallow ActivityNotFoundException, so a device without those screens simply does nothing.
 * isAvailable unwraps a context to tell whether its activity is finishing or gone.
 */
package com.zallavan.chattyradio.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.ChatDatabaseHelper;
import com.zallavan.chattyradio.models.data.LiveModel;

/** Device-level actions: casting, sharing, rotation rules, session reset. */
public class CastLauncher {

    /** Miracast: the system cast screen, else the wireless-display settings. */
    public static void startMiraCast(Context context, Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
        } catch (ActivityNotFoundException e) {
            try {
                // The fallback action string is tried when the cast settings screen is missing. If
                // neither exists, nothing opens.
                activity.startActivity(new Intent("android.settings.WIFI_DISPLAY_SETTINGS"));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /** Web caster: hands the stream URL (and its agent) to an app that can cast it. */
    public static void startWebCast(Context context, Activity activity, LiveModel model) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The stream URL is offered as generic video so any installed video player can appear in
        // the chooser, which is titled with the channel name.
        intent.setDataAndType(Uri.parse(model.getUrl()), "video/*");
        // The user agent rides as an extra named "User-Agent"; only receiving apps that read that
        // extra will use it.
        intent.putExtra("User-Agent", model.getAgent());
        try {
            activity.startActivity(Intent.createChooser(intent, model.getName()));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.about_message_share_2)
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.about_message_share));
        // The chooser itself carries NEW_TASK, so sharing works from a non-activity context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Logout: forgets the account, the session's mode and the conversations. */
    public static void clearSession(Context context) {
        AccountStore.clear(context);
        SettingsStore.clear(context);
        // The three stores are cleared in turn: the account, then the app mode and FG model, then
        // the local chat database with its conversations.
        new ChatDatabaseHelper(context).deleteDatabase();
    }

    /** A TV keeps the player fullscreen. */
    public static boolean staysFullscreen(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    public static boolean canRotate(Context context) {
        return !staysFullscreen(context);
    }

    /** False for a finishing or destroyed activity, where Glide must not load. */
    public static boolean isAvailable(Context context) {
        // Activity is itself a ContextWrapper, so the loop stops at the first Activity. For
        // example, a theme wrapper around an activity unwraps to that activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Contexts that unwrap to no activity, such as the application context, always count as
        // available.
        return !(context instanceof Activity)
                || !(((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
