/*
 * Gathers static entry points that create dialog fragments, pass their inputs through a Bundle and
 * show them on a given FragmentManager. It also holds the logic for a one-at-a-time prompt bar.
 * getPendingPromptKey picks the due prompt from timestamps and flags in several SharedPreferences
 * files, and it writes first-seen times as a side effect. showPromptBar inflates the bar for that
 * key and wires its buttons to update the same preferences. checkPrompts adds a tagged bottom
 * container to the activity's content and keeps it only when a bar was put in it. Most show
 * methods do nothing for a null context or activity.
 */
package com.zallavan.chattyradio.dialogs2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.ads.AdsHelper;
import com.zallavan.chattyradio.billing.PurchaseStore;
import com.zallavan.chattyradio.billing.ui.UpgradeDialogLauncher;
import com.zallavan.chattyradio.dialogs3.LiveLongClickDialog;
import com.zallavan.chattyradio.helpers.ActionHelper;
import com.zallavan.chattyradio.helpers.CastLauncher;
import com.zallavan.chattyradio.helpers.DeviceInfo;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.models.data.AppModel;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.TopicModel;

import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class DialogLauncher {

    /**
     * While this holds an instance, showMultiPlayerDialog opens no new one.
     */
    public static LiveFragmentDialog multiPlayerDialog;

    // Returns the key of the prompt that is due to be shown in the bar, or null if none is due.
    public static String getPendingPromptKey(Activity activity) {

        // Prompts are tried in a fixed order: message of the day, upgrade, share, rate. The first
        // one due wins, so a pending message of the day also skips the first-run timestamps
        // written below for the others.
        if (SettingsStore.getInstance(activity).getMessageOfDay().getLink() != null) {

            // The seen flag is keyed by the link string itself, so a message with a different link
            // is due again.
            if (!activity.getSharedPreferences("KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE)
                    .getBoolean(SettingsStore.getInstance(activity).getMessageOfDay().getLink(), false)) {

                return "KEY_MESSAGE_OF_DAY";

            }

        }

        if (SettingsStore.getInstance(activity).getPurchaseSettings().isUpgradeEnabled()) {

            SharedPreferences prefs = activity.getSharedPreferences("KEY_UPGRADE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            long upgradeLastShown = prefs.getLong("KEY_UPGRADE_DATE_LASTSHOW", 0);
            long now = System.currentTimeMillis();

            // With no stored time, this call only records now, so the upgrade prompt waits at
            // least a day from here. If less than a day has passed, control falls through to the
            // share check.
            if (upgradeLastShown == 0) {

                editor.putLong("KEY_UPGRADE_DATE_LASTSHOW", now);
                editor.apply();

            } else if (now >= upgradeLastShown + DateUtils.DAY_IN_MILLIS) {

                // The upgrade prompt is due one day after the stored time.
                // Both bar buttons restamp that time.
                return "KEY_UPGRADE";

            }

        }

        // Share follows the same pattern with 259,200,000 ms, which is 72 hours. Stamped at time T
        // on the first call, the share prompt becomes due at T + 259,200,000.
        SharedPreferences sharePrefs = activity.getSharedPreferences("KEY_SHARE", Context.MODE_PRIVATE);
        SharedPreferences.Editor shareEditor = sharePrefs.edit();
        long shareLastShown = sharePrefs.getLong("KEY_SHARE_DATE_LASTSHOW", 0);
        long shareNow = System.currentTimeMillis();

        if (shareLastShown == 0) {
            shareEditor.putLong("KEY_SHARE_DATE_LASTSHOW", shareNow);
            shareEditor.apply();
        } else if (shareNow >= shareLastShown + 259200000L) {
            return "KEY_SHARE";
        }


        // The rate prompt keeps its state in the "Chatty Radio" preferences file. Once the bar's
        // main button sets "dontshowagain", this method returns null here and the rate prompt is
        // no longer offered.
        SharedPreferences ratePrefs = activity.getSharedPreferences("Chatty Radio", Context.MODE_PRIVATE);

        if (ratePrefs.getBoolean("dontshowagain", false)) {

            return null;

        }

        SharedPreferences.Editor rateEditor = ratePrefs.edit();
        long date_firstlaunch = ratePrefs.getLong("date_firstlaunch", 0);
        long rateNow = System.currentTimeMillis();

        // The first call stores date_firstlaunch, and the rate prompt is due 172,800,000 ms (48
        // hours) later. The bar's close button resets this time to the click time, which restarts
        // the 48 hours.
        if (date_firstlaunch == 0) {


            rateEditor.putLong("date_firstlaunch", rateNow);
            rateEditor.apply();

        } else if (rateNow >= date_firstlaunch + 172800000L) {

            return "KEY_RATE";

        }

        return null;
    }

    /**
     * Fills frameLayout with the bar for the due key. It returns without adding a view when a
     * purchase is active while upgrades are enabled, when canShowAds returns true, or when no
     * prompt is due. In each case, the bar body gets a main action and the close button a dismiss
     * action. Both actions hide frameLayout and write the preference that getPendingPromptKey
     * reads next time.
     */
    public static void showPromptBar(final Activity activity,
                                     final FrameLayout frameLayout,
                                     final FragmentManager fragmentManager) {

        if (activity == null) {
            return;
        }

        if (frameLayout == null) {
            return;
        }

        if (SettingsStore.getInstance(activity).getPurchaseSettings().isUpgradeEnabled()) {

            if (PurchaseStore.hasActivePurchase(activity)) {

                return;

            }

        }

        // The bar is also skipped when ads are suppressed (an active purchase or coupon), which is
        // what AdsHelper.canShowAds reports as true for the "showMODBar" placement.
        if (AdsHelper.canShowAds(activity, "showMODBar")) {

            return;

        }

        String key = getPendingPromptKey(activity);

        if (key == null) {

            return;

        }

        LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the bar is attached to frameLayout only at the end, after its
        // key matched a case.
        View v = factory.inflate(R.layout.view_mod_bar, null, false);

        RelativeLayout relativeLayout = v.findViewById(R.id.root);
        TextView tv = v.findViewById(R.id.message_textView);
        ImageButton imageButton = v.findViewById(R.id.ok_button);

        switch (key) {

            case "KEY_MESSAGE_OF_DAY": {

                // An Arabic locale shows the Arabic text; every other language gets the default
                // message.
                if (Locale.getDefault().getLanguage().equals("ar")) {

                    tv.setText(SettingsStore.getInstance(activity).getMessageOfDay().getMessageAr());

                } else {

                    tv.setText(SettingsStore.getInstance(activity).getMessageOfDay().getMessage());

                }

                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Both opening the link and closing the bar mark the current link as seen,
                        // so this message is not offered again.
                        ActionHelper.openLink(activity,
                            SettingsStore.getInstance(activity).getMessageOfDay().getLink());
                        frameLayout.setVisibility(View.GONE);

                        SharedPreferences prefs =
                            activity.getSharedPreferences("KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putBoolean(SettingsStore.getInstance(activity).getMessageOfDay().getLink(), true);
                        editor.apply();

                    }
                });

                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        frameLayout.setVisibility(View.GONE);

                        SharedPreferences prefs =
                            activity.getSharedPreferences("KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putBoolean(SettingsStore.getInstance(activity).getMessageOfDay().getLink(), true);
                        editor.apply();

                    }
                });
            }

            break;

            case "KEY_UPGRADE": {

                // Both actions store now as the last-shown time, so the upgrade prompt returns a
                // day after either click.
                tv.setText(activity.getText(R.string.message_remove_ads_2));

                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        UpgradeDialogLauncher.show(activity, fragmentManager);
                        frameLayout.setVisibility(View.GONE);

                        SharedPreferences prefs = activity.getSharedPreferences("KEY_UPGRADE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("KEY_UPGRADE_DATE_LASTSHOW", System.currentTimeMillis());
                        editor.apply();

                    }
                });

                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        frameLayout.setVisibility(View.GONE);

                        SharedPreferences prefs = activity.getSharedPreferences("KEY_UPGRADE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("KEY_UPGRADE_DATE_LASTSHOW", System.currentTimeMillis());
                        editor.apply();

                    }
                });
            }
            break;

            case "KEY_RATE": {

                tv.setText(activity.getText(R.string.rate_message));

                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The main action sets "dontshowagain" before opening the Play Store
                        // listing, so getPendingPromptKey stops offering the rate prompt. The
                        // close button only restarts the 48-hour wait.
                        frameLayout.setVisibility(View.GONE);

                        SharedPreferences prefs = activity.getSharedPreferences("Chatty Radio", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("dontshowagain", true);

                        editor.apply();

                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.zallavan.chattyradio")));

                    }
                });

                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        frameLayout.setVisibility(View.GONE);

                        SharedPreferences prefs = activity.getSharedPreferences("Chatty Radio", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("date_firstlaunch", System.currentTimeMillis());
                        editor.apply();

                    }
                });
            }

            break;

            case "KEY_SHARE": {

                // Either action restamps the share time, so the share prompt comes back 72 hours
                // after the click.
                tv.setText(activity.getText(R.string.about_message_share_2));

                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CastLauncher.shareApp(activity);
                        frameLayout.setVisibility(View.GONE);

                        SharedPreferences prefs = activity.getSharedPreferences("KEY_SHARE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis());
                        editor.apply();

                    }
                });

                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        frameLayout.setVisibility(View.GONE);

                        SharedPreferences prefs = activity.getSharedPreferences("KEY_SHARE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis());
                        editor.apply();

                    }
                });
            }
            break;

            // An unmatched key adds no view, which leaves frameLayout empty so that checkPrompts
            // removes it.
            default: {
                return;
            }

        }

        frameLayout.addView(v);

    }

    /**
     * LiveActivity's prompt check (on resume and after a settings refresh): the due prompt is shown
     * as the prompt bar at the bottom of the screen, at most one bar per screen.
     */
    public static void checkPrompts(Activity activity, FragmentManager fragmentManager) {
        // Stops for a null activity, a missing content view or an existing view tagged
        // "KEY_PROMPT_BAR". Closing a bar only sets its container to GONE, and findViewWithTag
        // still finds hidden views. So after one bar has been shown, no other appears on that
        // screen while its views remain.
        ViewGroup content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (content == null || content.findViewWithTag("KEY_PROMPT_BAR") != null) {
            return;
        }
        // The container is attached before showPromptBar runs, at full width, wrapped height and
        // pinned to the bottom. If no bar was added, it is removed again so a later check can try
        // anew.
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setTag("KEY_PROMPT_BAR");
        content.addView(frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        showPromptBar(activity, frameLayout, fragmentManager);
        if (frameLayout.getChildCount() == 0) {
            content.removeView(frameLayout);
        }
    }

    public static void showMultiPlayerDialog(Context context,
                                             String urlToNotPlay,
                                             int frame,
                                             FragmentManager fragmentManager) {

        if (context == null) {
            return;
        }

        if (multiPlayerDialog == null) {

            multiPlayerDialog = new LiveFragmentDialog();
            Bundle bundle = new Bundle();

            // urlToNotPlay is passed under the "type" key and frame under
            // "KEY_MULTY_PLAYER_FRAME".
            bundle.putString("type", urlToNotPlay);
            bundle.putInt("KEY_MULTY_PLAYER_FRAME", frame);
            multiPlayerDialog.setArguments(bundle);

            multiPlayerDialog.show(fragmentManager, LiveFragmentDialog.class.getName());

        }

    }

    public static void showLiveWindowDialog(Context context,
                                            LiveModel liveModel,
                                            Window window,
                                            FragmentManager manager) {

        if (context == null) {
            return;
        }

        LiveLongClickDialog liveWindowDialog = new LiveLongClickDialog();
        Bundle infoBundle = new Bundle();

        infoBundle.putString("LIVE_MODEL", LiveModel.toJson(liveModel));

        // Only whether a Window was passed is recorded, as the string "window" or null; the Window
        // object itself is not handed to the dialog.
        if (window == null) {
            infoBundle.putString("window", null);
        } else {
            infoBundle.putString("window", "window");
        }

        liveWindowDialog.setArguments(infoBundle);
        liveWindowDialog.show(manager, LiveLongClickDialog.class.getName());

    }

    public static void showCastDialog(Context context,
                                           LiveModel liveModel,
                                           FragmentManager manager) {

        if (context == null) {
            return;
        }

        CastDialog castdialog = new CastDialog();
        Bundle infoBundle = new Bundle();

        // A null model is passed as a null string instead of being serialized.
        if (liveModel == null) {
            infoBundle.putString("LIVE_MODEL", null);
        } else {
            infoBundle.putString("LIVE_MODEL", LiveModel.toJson(liveModel));
        }
        castdialog.setArguments(infoBundle);
        castdialog.show(manager, CastDialog.class.getName());
    }

    public static void showTopicListDialog(Context context,
                                           String topicId,
                                           ArrayList<TopicModel> topics,
                                           FragmentManager manager) {

        if (context == null) {
            return;
        }

        TopicSelectDialog topicSelectDialog = new TopicSelectDialog();
        Bundle infoBundle = new Bundle();

        // The chosen topic id goes under "type", and the whole list, serialized by TopicModel,
        // goes under "KEY_DATA".
        infoBundle.putString("type", topicId);
        infoBundle.putString("KEY_DATA", TopicModel.serialize(topics));

        topicSelectDialog.setArguments(infoBundle);
        topicSelectDialog.show(manager, TopicSelectDialog.class.getName());
    }

    public static void showAppDownloadDialog(Context context,
                                             AppModel appModel,
                                             FragmentManager manager) {

        if (context == null) {
            return;
        }

        AppDownloadDialog appDownloadDialog = new AppDownloadDialog();
        Bundle infoBundle = new Bundle();

        // AppDownloadDialog decodes this same "KEY_DATA" string with AppModel.deserialize and
        // needs it to build its rows.
        infoBundle.putString("KEY_DATA", AppModel.serialize(appModel));

        appDownloadDialog.setArguments(infoBundle);
        appDownloadDialog.show(manager, AppDownloadDialog.class.getName());
    }

    public static void showNotificationTopicsDialog(Context context,
                                                    FragmentManager manager) {

        if (context == null) {
            return;
        }

        NotificationTopicsDialog notificationTopicsDialog = new NotificationTopicsDialog();

        notificationTopicsDialog.show(manager, NotificationTopicsDialog.class.getName());
    }

    public static void showWebPageDialog(Context context,
                                         String url,
                                         FragmentManager manager) {

        if (context == null) {
            return;
        }

        WebViewDialog webViewDialog = new WebViewDialog();

        Bundle infoBundle = new Bundle();

        infoBundle.putString("url", url);

        webViewDialog.setArguments(infoBundle);
        webViewDialog.show(manager, WebViewDialog.class.getName());
    }

    /**
     * Has no context check. The "videoQuality" type selects the video-quality branch in
     * GridOptionsDialog.
     */
    public static void showVideoQualityDialog(FragmentManager manager) {

        GridOptionsDialog videoQualityDialog = new GridOptionsDialog();
        Bundle infoBundle = new Bundle();

        infoBundle.putString("type", "videoQuality");
        videoQualityDialog.setArguments(infoBundle);
        videoQualityDialog.show(manager, GridOptionsDialog.class.getName());

    }

    public static void showChannelsDialog(FragmentManager manager) {

        GridOptionsDialog channelDialog = new GridOptionsDialog();
        Bundle infoBundle = new Bundle();

        // GridOptionsDialog treats any type other than "videoQuality" as the channel-view choice.
        infoBundle.putString("type", "channelsView");
        channelDialog.setArguments(infoBundle);
        channelDialog.show(manager, GridOptionsDialog.class.getName());

    }

    public static void showBackgroundOptionsDialog(Context context,
                                      FragmentManager manager) {

        if (context == null) {
            return;
        }

        BackgroundOptionsDialog backgroundOptionsDialog = new BackgroundOptionsDialog();
        backgroundOptionsDialog.show(manager, BackgroundOptionsDialog.class.getName());

    }

    public static void showLogoutDialog(Context context, FragmentManager manager) {

        if (context == null) {
            return;
        }

        // If reading the login state throws, the error is only logged and the dialog is still
        // shown.
        try {

            if (SettingsStore.getInstance(context).isLoggedIn()) {

                return;

            }

        } catch (Throwable e) {

            Timber.d("Nora_test: showUpdateDialog: error = %s", e.getMessage());

        }

        // ModDialog serves the logout, update, exit, old-versions and banned-apps dialogs, told
        // apart only by the "type" string.
        ModDialog modDialog = new ModDialog();
        Bundle infoBundle = new Bundle();

        infoBundle.putString("type", "KEY_LOGOUT");

        modDialog.setArguments(infoBundle);
        modDialog.show(manager, ModDialog.class.getName());
    }

    /**
     * Set on the first show and never cleared in this class, so the update dialog opens at most
     * once while the class stays loaded.
     */
    private static ModDialog updateDialog;

    public static void showUpdateDialog(Context context, FragmentManager manager) {

        if (context == null) {
            return;
        }

        try {

            // Nothing to show when updates are off or the installed version is already the latest one
            if (!SettingsStore.getInstance(context).getUpdateInfo().isUpdateEnabled() || DeviceInfo.getAppVersion(context).equals(SettingsStore.getInstance(context).getUpdateInfo().getVersion())) {

                return;

            }

        } catch (Throwable e) {

            // An exception during the version check is only logged, and control goes on to show
            // the dialog.
            Timber.d("Nora_test: showUpdateDialog: error = %s", e.getMessage());

        }

        if (updateDialog == null) {

            updateDialog = new ModDialog();
            Bundle infoBundle = new Bundle();

            infoBundle.putString("type", "KEY_UPDATE");

            updateDialog.setArguments(infoBundle);
            updateDialog.show(manager, ModDialog.class.getName());

        }

    }

    public static void showExitDialog(Context context, FragmentManager manager) {

        if (context == null) {
            return;
        }

        ModDialog modDialog = new ModDialog();
        Bundle infoBundle = new Bundle();

        infoBundle.putString("type", "KEY_EXIT");

        modDialog.setArguments(infoBundle);
        modDialog.show(manager, ModDialog.class.getName());
    }

    public static void showOldVersionsDialog(Activity activity,
                                             String data,
                                             FragmentManager fragmentManager) {

        if (activity == null) {
            return;
        }

        ModDialog modDialog = new ModDialog();
        Bundle infoBundle = new Bundle();

        infoBundle.putString("type", "KEY_OLD_VERSIONS");
        // data is passed on unchanged under "KEY_DATA" for ModDialog to read; the banned-apps
        // method below does the same.
        infoBundle.putString("KEY_DATA", data);

        modDialog.setArguments(infoBundle);
        modDialog.show(fragmentManager, ModDialog.class.getName());

    }

    public static void showBannedAppsDialog(Activity activity,
                                            String data,
                                            FragmentManager fragmentManager) {

        if (activity == null) {
            return;
        }

        ModDialog modDialog = new ModDialog();
        Bundle infoBundle = new Bundle();

        infoBundle.putString("type", "KEY_BANNED_APPS");
        infoBundle.putString("KEY_DATA", data);

        modDialog.setArguments(infoBundle);
        modDialog.show(fragmentManager, ModDialog.class.getName());

    }

    public static void showVersionFeatureDialog(Context context, FragmentManager manager) {

        if (context == null) {
            return;
        }

        VersionFeatureDialog versionFeatureDialog = new VersionFeatureDialog();

        versionFeatureDialog.show(manager, VersionFeatureDialog.class.getName());
    }

}
