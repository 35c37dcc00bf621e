/*
 * Builds the settings screen from the fragment_settings layout and keeps its rows in step with
 * stored preferences and app state. onCreateView loads the local and Xtream settings models, runs
 * one setup or hide helper per section, and each setup helper finds its views, paints them through
 * a matching update helper and wires a click handler. Toggle handlers flip a flag on the shared
 * localSettings model and persist it through SettingsStore without touching the views. The views
 * are repainted by a SharedPreferences listener, registered in onResume and removed in onPause,
 * that reloads the models when their keys change. EventBus events received between onStart and
 * onStop refresh the coupon text and the purchase state.
 */
package com.zallavan.chattyradio.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zallavan.chattyradio.M3uPlayer.model.XtreamModel;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.activities.HomeActivity;
import com.zallavan.chattyradio.billing.event.NewPurchase;
import com.zallavan.chattyradio.chat.model.UserModel;
import com.zallavan.chattyradio.dialogs2.DialogLauncher;
import com.zallavan.chattyradio.messaging.ui.ChatFragment;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.ImageSaver;
import com.zallavan.chattyradio.dialogs.AuthenticationDialog;
import com.zallavan.chattyradio.helpers.AccountStatus;
import com.zallavan.chattyradio.helpers.ActionHelper;
import com.zallavan.chattyradio.helpers.CastLauncher;
import com.zallavan.chattyradio.helpers.OptionMaps;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.helpers.StringUtils;
import com.zallavan.chattyradio.utils.ToastHelper;
import com.zallavan.chattyradio.models.data.LocalSettingsModel;
import com.zallavan.chattyradio.models.data.settings.SocialModel;
import com.zallavan.chattyradio.models.event.RefreshSettings;
import com.zallavan.chattyradio.billing.PurchaseStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class SettingsFragment extends Fragment {

    /**
     * Its label is replaced once an active purchase is found; the button gets no click handler in
     * this class.
     */
    private Button premiumAccountButton;
    private Button couponButton;
    private Button dedicatedSupportButton;
    /**
     * Kept from onCreateView so setupSocialButtons can inflate one icon button per social link.
     */
    private LayoutInflater inflater;
    /**
     * Created in onCreateView but only registered while the fragment is resumed, so changes made
     * while paused are picked up by the next preference change, not on resume itself.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Shared by every update and toggle helper; toggles mutate this object and save it, and the
     * preference listener replaces it with a freshly loaded copy.
     */
    private LocalSettingsModel localSettings;
    TextView contactUsView;
    View contactUsLine;

    private CheckBox notificationsCheckBox;
    private CheckBox messageNotificationsCheckBox;
    private LinearLayout messageNotificationsLayout;
    private View notificationLine;
    private TextView videoQualityText;
    private CheckBox serverCheckBox;
    private TextView startupChannelStatusText;
    private TextView startupChannelTitleText;
    private TextView channelsViewStatusText;
    /**
     * Loaded in onCreateView and reloaded by the preference listener; each Xtream update helper
     * returns early while it is null.
     */
    private XtreamModel xtreamSettings;
    private CheckBox xtreamStatusCheckBox;
    private CheckBox xtreamEnabledCheckBox;
    private TextView xtreamInfoText;

    /**
     * Customizing notifications is only offered in "FG" app mode; in any other mode the entry and
     * its divider are removed rather than disabled.
     */
    private void setupCustomizeNotification(View view) {
        if (getContext() == null) {
            return;
        }

        if (SettingsStore.getAppMode(getContext()).equals("FG")) {
            view.findViewById(R.id.customize_notification_textvew).setOnClickListener(this::onCustomizeNotificationClick);
        } else {
            view.findViewById(R.id.customize_notification_textvew).setVisibility(View.GONE);
            view.findViewById(R.id.customize_notification_line).setVisibility(View.GONE);
        }
    }

    /**
     * Changes happen only when an active purchase exists, and nothing here restores the coupon or
     * contact views, so within one view the changes are one-way.
     */
    private void updateGreenTeaState() {
        if (getContext() == null) {
            return;
        }

        if (!PurchaseStore.hasActivePurchase(getContext())) {
            return;
        }
        premiumAccountButton.setText(getContext().getResources().getString(R.string.message_green_tea_activated));
        couponButton.setVisibility(View.GONE);
        // Users who have a chat account get the dedicated support button in place of the
        // contact-us entry; the others keep contact-us.
        if (AccountStore.hasChatAccount(getContext())) {
            contactUsView.setVisibility(View.GONE);
            contactUsLine.setVisibility(View.GONE);
            dedicatedSupportButton.setVisibility(View.VISIBLE);
            dedicatedSupportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is read on each click, not when the handler is set.
                    openSupportChat(SettingsStore.getInstance(getContext()).getSupport().getDedicatedSupportId());
                }
            });
        }
    }

    private void openSocialLink(SocialModel social, View v) {
        ActionHelper.openLink(getContext(), social.getUrl());
    }

    /**
     * With a startup channel set, the status shows its name and the title offers a reset;
     * otherwise the status reads Disabled and the title is the plain label.
     */
    private void updateStartupChannelText() {
        if (startupChannelStatusText == null) {
            return;
        }

        if (startupChannelTitleText == null) {
            return;
        }

        if (localSettings.getStartupChannel() != null) {
            startupChannelStatusText.setText(localSettings.getStartupChannel().getName());
            startupChannelTitleText.setText(getResources().getString(R.string.message_startup_channel_reset));
        } else {
            startupChannelStatusText.setText(getResources().getString(R.string.message_Disabled));
            startupChannelTitleText.setText(getResources().getString(R.string.message_startup_channel));
        }
    }

    private void updateVideoQualityText() {
        if (videoQualityText == null) {
            return;
        }

        // The option map goes from display label to stored value, so the label is found by
        // scanning for the entry whose value equals the stored quality.
        String quality = localSettings.getVideoQuality();
        Map<String, String> qualities = OptionMaps.VIDEO_QUALITIES;
        String currentLanguage = Locale.getDefault().getLanguage();
        // Only Arabic and French have localized maps; any other language falls back to the default
        // map.
        if (currentLanguage.equals("ar")) {
            qualities = OptionMaps.VIDEO_QUALITIES_AR;
        } else if (currentLanguage.equals("fr")) {
            qualities = OptionMaps.VIDEO_QUALITIES_FR;
        }
        // For example, if the map holds label A to value v and localSettings stores v, the status
        // text becomes A. If no value matches, the text stays as it was; if several match, the
        // last one in key order wins.
        for (int i = 0; i < qualities.size(); i++) {
            String key = new ArrayList<>(qualities.keySet()).get(i);
            if (qualities.get(key).equals(quality)) {
                videoQualityText.setText(key);
            }
        }
    }

    private void onRateClick(View view) {
        ActionHelper.openLink(getContext(), SettingsStore.getInstance(getContext()).getAppInfo().getRateUrl());
    }

    private void updateXtreamInfo() {
        if (xtreamSettings == null) {
            return;
        }

        if (xtreamInfoText == null) {
            return;
        }
        xtreamInfoText.setText(xtreamSettings.getUrl());
    }

    /**
     * Mirrors the auto-refresh flag into both the checkbox label and its checked state.
     */
    private void updateXtreamEnabledCheckBox() {
        if (xtreamSettings == null) {
            return;
        }
        if (xtreamEnabledCheckBox == null) {
            return;
        }
        if (xtreamSettings.isAutoRefresh()) {
            xtreamEnabledCheckBox.setText(getResources().getString(R.string.message_Enabled));
            xtreamEnabledCheckBox.setChecked(true);
        } else {
            xtreamEnabledCheckBox.setText(getResources().getString(R.string.message_Disabled));
            xtreamEnabledCheckBox.setChecked(false);
        }
    }

    private void onShareClick(View view) {
        CastLauncher.shareApp(getContext());
    }

    /**
     * Same reverse lookup as updateVideoQualityText, but against the channels-view maps and the
     * stored channels view.
     */
    private void updateChannelsViewText() {
        if (channelsViewStatusText == null) {
            return;
        }

        String channelsView = localSettings.getChannelsView();
        Map<String, String> channelsViewsList = OptionMaps.CHANNELS_VIEWS;
        String currentLanguage = Locale.getDefault().getLanguage();
        if (currentLanguage.equals("ar")) {
            channelsViewsList = OptionMaps.CHANNELS_VIEWS_AR;
        } else if (currentLanguage.equals("fr")) {
            channelsViewsList = OptionMaps.CHANNELS_VIEWS_FR;
        }

        for (int i = 0; i < channelsViewsList.size(); i++) {
            String key = new ArrayList<>(channelsViewsList.keySet()).get(i);
            if (channelsViewsList.get(key).equals(channelsView)) {
                channelsViewStatusText.setText(key);
            }
        }
    }

    /**
     * The status view is assigned before the update call so the first paint finds it non-null.
     */
    private void setupVideoQuality(View view) {
        videoQualityText = view.findViewById(R.id.video_quality_status_TextView);
        updateVideoQualityText();
        view.findViewById(R.id.video_quality_FrameLayout).setOnClickListener(this::onVideoQualityClick);
    }

    private void onOurAppsClick(View view) {
        ActionHelper.openOurApps(getContext());
    }

    private void onVersionClick(View v) {
        DialogLauncher.showVersionFeatureDialog(getContext(), getActivity().getSupportFragmentManager());
    }

    /**
     * Flips the server-check flag, toasts the new state and saves the model. The checkbox itself
     * is repainted only by the preference listener.
     */
    private void toggleServer(View view) {
        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // The toast shows the state being switched to, so it is chosen from the flag before it is
        // flipped.
        if (localSettings.isServerCheckEnabled()) {
            //disable
            ToastHelper.show(getResources().getString(R.string.message_Disabled),
                    getActivity(), Toast.LENGTH_SHORT);
            localSettings.setServerCheckEnabled(false);
        } else {
            //enable
            ToastHelper.show(getResources().getString(R.string.message_Enabled),
                    getActivity(), Toast.LENGTH_SHORT);
            localSettings.setServerCheckEnabled(true);
        }
        // Saving after the flip is what persists the change; without it the flag lives only in
        // this fragment's copy of the model.
        SettingsStore.saveLocalSettings(getContext(), localSettings);
    }

    private void onBackgroundClick(View view) {
        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        DialogLauncher.showBackgroundOptionsDialog(getContext(), getActivity().getSupportFragmentManager());
    }

    private void onChannelsViewClick(View view) {
        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        DialogLauncher.showChannelsDialog(getActivity().getSupportFragmentManager());
    }

    private void onCustomizeNotificationClick(View view) {
        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // customizing is only offered while notifications are switched on
        if (notificationsCheckBox != null && notificationsCheckBox.isChecked()) {
            DialogLauncher.showNotificationTopicsDialog(getContext(), getActivity().getSupportFragmentManager());
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.message_enable_customize_notification),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Guests get the authentication dialog instead of a logout; signed-in users must confirm
     * first.
     */
    private void onLogoutClick(View v) {
        if (AccountStatus.isGuest(getContext())) {
            AuthenticationDialog dialog = AuthenticationDialog.newInstance(getContext(), true, false);
            dialog.show(getActivity().getSupportFragmentManager(), getClass().getSimpleName());
        } else {
            showLogoutDialog();
        }
    }

    /**
     * The cast session is cleared before the restart, so the restarted app no longer has it.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        CastLauncher.clearSession(getContext());
        ActionHelper.restart(getContext(), getActivity());
    }

    /**
     * Same flip, toast and save sequence as toggleServer, applied to the message-notifications
     * flag.
     */
    private void toggleMessageNotifications(View view) {
        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (localSettings.isMessageNotificationsEnabled()) {
            //disable
            ToastHelper.show(getResources().getString(R.string.message_Notifications_disabled),
                    getActivity(), Toast.LENGTH_SHORT);
            localSettings.setMessageNotificationsEnabled(false);
        } else {
            //enable
            ToastHelper.show(getResources().getString(R.string.message_Notifications_enabled),
                    getActivity(), Toast.LENGTH_SHORT);
            localSettings.setMessageNotificationsEnabled(true);
        }
        SettingsStore.saveLocalSettings(getContext(), localSettings);
    }

    /**
     * Same flip, toast and save sequence, applied to the general notifications flag.
     */
    private void toggleNotifications(View view) {

        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (localSettings.isNotificationsEnabled()) {
            //disable
            ToastHelper.show(getResources().getString(R.string.message_Notifications_disabled),
                    getActivity(), Toast.LENGTH_SHORT);
            localSettings.setNotificationsEnabled(false);
        } else {
            //enable
            ToastHelper.show(getResources().getString(R.string.message_Notifications_enabled),
                    getActivity(), Toast.LENGTH_SHORT);
            localSettings.setNotificationsEnabled(true);
        }
        SettingsStore.saveLocalSettings(getContext(), localSettings);
    }

    /**
     * Event handlers call this through runOnUiThread, so the coupon button is touched on the main
     * thread.
     */
    private void refreshCoupon() {
        updateCouponText();
    }

    private void refreshGreenTea() {
        updateGreenTeaState();
    }

    private void onPrivacyPolicyClick(View v) {
        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        String url = "https://privacy.example/app/";

        DialogLauncher.showWebPageDialog(getContext(), url,
                getActivity().getSupportFragmentManager());
    }

    /**
     * Tapping only clears an existing startup channel; when none is set nothing changes, but the
     * model is still saved.
     */
    private void onStartupChannelClick(View view) {
        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (localSettings.getStartupChannel() != null) {
            //disable
            ToastHelper.show(getResources().getString(R.string.message_operation_succeeded),
                    getActivity(), Toast.LENGTH_SHORT);
            localSettings.setStartupChannel(null);
        }
        SettingsStore.saveLocalSettings(getContext(), localSettings);
    }

    /**
     * One icon button is added per social entry with a non-empty URL; an empty list adds no icons,
     * and the fixed rate, share, other-apps and version rows are wired either way.
     */
    private void setupSocialButtons(View socialButtonView) {

        if (getActivity() == null || getContext() == null) {
            return;
        }

        LinearLayout socialLayout = socialButtonView.findViewById(R.id.social_linear_layout);
        List<SocialModel> socialModels = SettingsStore.getInstance(getContext()).getSocials();
        for (SocialModel model : socialModels) {
            String socialLink = model.getUrl();
            if (!StringUtils.isEmpty(socialLink)) {
                // Inflated with attachToRoot false and added explicitly below, so the returned
                // view is the ImageButton itself and the cast holds.
                ImageButton iconbutton = (ImageButton) inflater.inflate(
                        R.layout.item_social,
                        socialLayout,
                        false);

                iconbutton.setOnClickListener(
                        view -> openSocialLink(model, view)
                );
                // The name doubles as the accessibility description, since the button shows only
                // an icon.
                iconbutton.setContentDescription(model.getName());
                // The grey alert drawable is passed as the fallback image for the icon.
                ImageSaver.loadIcon(getActivity(), getContext(), model.getIcon(),
                        model.getName(), R.drawable.ic_cloud_alert_grey600_48dp, iconbutton);
                socialLayout.addView(iconbutton);
            }
        }
        socialButtonView.findViewById(R.id.rate_FrameLayout).setOnClickListener(
                this::onRateClick
        );
        socialButtonView.findViewById(R.id.share_FrameLayout).setOnClickListener(
                this::onShareClick
        );
        socialButtonView.findViewById(R.id.our_apps_FrameLayout).setOnClickListener(
                this::onOurAppsClick
        );
        socialButtonView.findViewById(R.id.version_linear_layout).setOnClickListener(
                this::onVersionClick
        );
    }

    private void onVideoQualityClick(View view) {
        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        DialogLauncher.showVideoQualityDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * Reverse lookup from the current locale's language code to its display label; the row is made
     * non-clickable and non-focusable, so the language is shown but cannot be changed here.
     */
    private void setupLanguage(View languageView) {
        TextView languageTextView = languageView.findViewById(R.id.language_status_TextView);
        String currentLanguage = Locale.getDefault().getLanguage();
        Map<String, String> languages = OptionMaps.LANGUAGES;
        for (int i = 0; i < languages.size(); i++) {
            String key = new ArrayList<>(languages.keySet()).get(i);
            if (languages.get(key).equals(currentLanguage)) {
                languageTextView.setText(key);
            }
        }
        languageView.findViewById(R.id.language_FrameLayout).setClickable(false);
        languageView.findViewById(R.id.language_FrameLayout).setFocusable(false);
    }

    /**
     * The logout card is removed outside "FG" mode and when logout is unavailable; otherwise
     * guests see a login label on the same view.
     */
    private void setupLogout(View logoutView) {
        if (getContext() == null) {
            return;
        }


        if (getActivity() == null) {
            return;
        }

        String appMode = SettingsStore.getAppMode(getContext());
        if (!appMode.equals("FG")) {
            logoutView.findViewById(R.id.logout_cardview).setVisibility(View.GONE);
            return;
        }
        // The same view is the label and the click target, so it must be a TextView.
        TextView logoutText = logoutView.findViewById(R.id.logout_FrameLayout);
        if (AccountStatus.isLogoutUnavailable(getContext())) {
            logoutView.findViewById(R.id.logout_cardview).setVisibility(View.GONE);
            return;
        }

        if (AccountStatus.isGuest(getContext())) {
            logoutText.setText(getResources().getString(R.string.button_login));
        }

        logoutView.findViewById(R.id.logout_FrameLayout).setOnClickListener(
                this::onLogoutClick
        );
    }

    /**
     * The cancel button has no handler, so it only dismisses the dialog.
     */
    private void showLogoutDialog() {

        if (getActivity() == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.message_logout);
        builder.setMessage(R.string.message_logout_confirm);
        builder.setPositiveButton(R.string.message_ok, this::onLogoutConfirmed)
                .setNegativeButton(R.string.message_cancel, null).show();
    }

    /**
     * All three views are assigned before the update call, because
     * updateMessageNotificationsCheckBox returns early if any of them is null.
     */
    private void setupMessageNotifications(View notificationsView) {

        if (getContext() == null) {
            return;
        }

        messageNotificationsCheckBox = notificationsView.findViewById(R.id.message_notifications_checkBox);
        messageNotificationsLayout = notificationsView.findViewById(R.id.message_notifications_FrameLayout);
        notificationLine = notificationsView.findViewById(R.id.notification_line);
        updateMessageNotificationsCheckBox();

        messageNotificationsLayout.setOnClickListener(
                this::toggleMessageNotifications
        );
    }

    private void setupNotifications(View notificationsView) {

        if (getContext() == null) {
            return;
        }

        notificationsCheckBox = notificationsView.findViewById(R.id.notifications_checkBox);
        updateNotificationsCheckBox();

        notificationsView.findViewById(R.id.notifications_FrameLayout).setOnClickListener(
                this::toggleNotifications
        );
    }

    /**
     * Opens a chat with the given user id, labelled as the support team, in place of this screen.
     */
    private void openSupportChat(String userId) {
        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        ChatFragment friendFragment = new ChatFragment();

        Bundle args = new Bundle();
        // The chat target is passed as a JSON UserModel under ATTR_FRIEND, with an "activity"
        // marker that ChatFragment receives in its arguments.
        String data = UserModel.toJson(new UserModel(
                userId,
                getContext().getResources().getString(
                        R.string.message_support_team), "m"));
        args.putString("ATTR_FRIEND", data);
        args.putString("activity", "ACTIVITY_CHAT");
        friendFragment.setArguments(args);

        // Adding the transaction to the back stack lets Back return to settings instead of leaving
        // the host screen.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContent, friendFragment)
                .addToBackStack(getClass().getSimpleName())
                .commit();
    }

    private void hidePremiumCard(View premiumView) {
        if (getContext() == null) {
            return;
        }

        premiumView.findViewById(R.id.premium_acount_cardView)
                .setVisibility(View.GONE);
    }

    private void setupPrivacyPolicy(View privacyPolicyView) {
        privacyPolicyView.findViewById(R.id.privacy_policy_FrameLayout).setOnClickListener(
                this::onPrivacyPolicyClick
        );
    }

    private void setupStartupChannel(View startupChannelView) {
        if (getContext() == null) {
            return;
        }
        startupChannelStatusText = startupChannelView.findViewById(R.id.startup_channel_status_TextView);
        startupChannelTitleText = startupChannelView.findViewById(R.id.startup_channel_title_TextView);
        updateStartupChannelText();
        startupChannelView.findViewById(R.id.startup_channel_FrameLayout).setOnClickListener(
                this::onStartupChannelClick
        );
    }

    /**
     * Any Throwable raised while hiding the video row and its divider is logged at debug level and
     * swallowed, so setup continues.
     */
    private void hideTutorialVideo(View contactView) {
        try {
            if (getContext() == null) {
                return;
            }

            contactView.findViewById(R.id.video_FrameLayout).setVisibility(View.GONE);
            contactView.findViewById(R.id.video_line).setVisibility(View.GONE);
        } catch (Throwable throwable) {
            Timber.d("mira_test: tutorialVideo: error = %s",
                    throwable.getMessage());
        }
    }

    private void hideXtreamCard(View xtreamView) {
        if (getContext() == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        xtreamView.findViewById(R.id.xtream_card_view)
                .setVisibility(View.GONE);
    }

    private void updateXtreamStatusCheckBox() {
        if (xtreamSettings == null) {
            return;
        }
        if (xtreamStatusCheckBox == null) {
            return;
        }
        // Mirrors the accept-SSL flag into the checkbox label and its checked state.
        if (xtreamSettings.isAcceptSSL()) {
            xtreamStatusCheckBox.setText(getResources().getString(R.string.message_Enabled));
            xtreamStatusCheckBox.setChecked(true);
        } else {
            xtreamStatusCheckBox.setText(getResources().getString(R.string.message_Disabled));
            xtreamStatusCheckBox.setChecked(false);
        }
    }

    private void setupServerCheck(View serverView) {

        if (getContext() == null) {
            return;
        }

        serverCheckBox = serverView.findViewById(R.id.server_check_checkBox);
        updateServerCheckBox();

        serverView.findViewById(R.id.server_check_FrameLayout).setOnClickListener(
                this::toggleServer
        );
    }

    private void updateServerCheckBox() {
        if (serverCheckBox == null) {
            return;
        }
        if (localSettings.isServerCheckEnabled()) {
            serverCheckBox.setText(getResources().getString(R.string.message_Enabled));
            serverCheckBox.setChecked(true);
        } else {
            serverCheckBox.setText(getResources().getString(R.string.message_Disabled));
            serverCheckBox.setChecked(false);
        }
    }

    private void setupBackground(View backgroundView) {
        backgroundView.findViewById(R.id.background_FrameLayout).setOnClickListener(
                this::onBackgroundClick
        );
    }

    /**
     * An active coupon with a non-empty expiry shows a leading space, the date label, a space and
     * the expiry; for example, a label L and an expiry E give " L E". Any other case shows the
     * enter-coupon prompt.
     */
    private void updateCouponText() {
        if (getContext() == null) {
            return;
        }

        if (couponButton == null) {
            return;
        }

        if (SettingsStore.getInstance(getContext()).getCoupon().isActive()
                && !StringUtils.isEmpty(SettingsStore.getInstance(getContext()).getCoupon().getExpiryDate())) {
            String title = " " + getContext().getResources().getString(R.string.message_coupon_date) + " " + SettingsStore.getInstance(getContext()).getCoupon().getExpiryDate();
            couponButton.setText(title);
        } else {
            String title = getContext().getResources().getString(R.string.message_coupon_enter);
            couponButton.setText(title);
        }
    }

    private void setupChannelsView(View channelsView) {
        channelsViewStatusText = channelsView.findViewById(R.id.channels_view_status_TextView);
        updateChannelsViewText();
        channelsView.findViewById(R.id.channels_view_FrameLayout).setOnClickListener(
                this::onChannelsViewClick
        );
    }

    /**
     * Returns early until all three views exist; when messaging is unavailable it hides the row
     * and its divider and leaves the checkbox untouched.
     */
    private void updateMessageNotificationsCheckBox() {

        if (messageNotificationsCheckBox == null) {
            return;
        }

        if (messageNotificationsLayout == null) {
            return;
        }

        if (notificationLine == null) {
            return;
        }

        if (AccountStatus.isMessagingUnavailable(getContext())) {
            messageNotificationsLayout.setVisibility(View.GONE);
            notificationLine.setVisibility(View.GONE);
            return;
        }

        if (localSettings.isMessageNotificationsEnabled()) {
            messageNotificationsCheckBox.setText(getResources().getString(R.string.message_Enabled));
            messageNotificationsCheckBox.setChecked(true);
        } else {
            messageNotificationsCheckBox.setText(getResources().getString(R.string.message_Disabled));
            messageNotificationsCheckBox.setChecked(false);
        }


    }

    /**
     * Buyers lose the contact-us entry entirely. For other users a tap goes to email when there is
     * no chat account, or to the general support chat otherwise.
     */
    private void setupContactUs() {
        if (getContext() == null) {
            return;
        }


        if (PurchaseStore.hasActivePurchase(getContext())) {
            contactUsView.setVisibility(View.GONE);
            contactUsLine.setVisibility(View.GONE);
        } else {
            contactUsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getContext() == null) {
                        return;
                    }
                    if (!AccountStore.hasChatAccount(getContext())) {
                        // SENDTO with a mailto URI addressed to the resource email limits the
                        // chooser to email apps.
                        Intent intent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto",
                                        getResources().getString(R.string.about_message_email), null));
                        startActivity(Intent.createChooser(intent, "Send Email"));
                    } else {
                        openSupportChat(SettingsStore.getInstance(getContext()).getSupport().getSupportId());
                    }
                }
            });
        }
    }

    /**
     * Label and checked state both follow the stored notifications flag.
     */
    private void updateNotificationsCheckBox() {

        if (notificationsCheckBox == null) {
            return;
        }

        if (localSettings.isNotificationsEnabled()) {
            notificationsCheckBox.setText(getResources().getString(R.string.message_Enabled));
            notificationsCheckBox.setChecked(true);
        } else {
            notificationsCheckBox.setText(getResources().getString(R.string.message_Disabled));
            notificationsCheckBox.setChecked(false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: localSettings and the stored views must be assigned before the
        // helpers that read them, and the inflater before setupSocialButtons.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        this.inflater = inflater;
        localSettings = SettingsStore.getLocalSettings(getContext());
        xtreamSettings = SettingsStore.getXtreamSettings(getContext());
        premiumAccountButton = v.findViewById(R.id.premium_acount_button);
        dedicatedSupportButton = v.findViewById(R.id.dedicated_support_button);
        couponButton = v.findViewById(R.id.coupon_button);
        contactUsView = v.findViewById(R.id.contact_us_FrameLayout);
        contactUsLine = v.findViewById(R.id.contact_us_line);
        // Both cards are hidden whenever a context is available.
        hidePremiumCard(v);
        hideXtreamCard(v);
        setupNotifications(v);
        setupCustomizeNotification(v);
        setupMessageNotifications(v);
        setupVideoQuality(v);
        setupServerCheck(v);
        setupStartupChannel(v);
        setupBackground(v);
        setupLanguage(v);
        setupChannelsView(v);
        setupSocialButtons(v);
        hideTutorialVideo(v);
        setupPrivacyPolicy(v);
        setupContactUs();
        setupLogout(v);
        // Runs after setupContactUs, so for buyers with a chat account the contact-us row hidden
        // there stays hidden and the support button takes its place.
        updateGreenTeaState();
        updateCouponText();

        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Any other key is ignored; each branch reloads its model from the store before
                // repainting, so the views show the saved state.
                if (key.equals("KEY_LOCAL_SETTINGS")) {
                    localSettings = SettingsStore.getLocalSettings(getContext());
                    updateNotificationsCheckBox();
                    updateMessageNotificationsCheckBox();
                    updateVideoQualityText();
                    updateServerCheckBox();
                    updateStartupChannelText();
                    updateChannelsViewText();
                } else if (key.equals("KEY_XTREAM_SETTINGS")) {
                    xtreamSettings = SettingsStore.getXtreamSettings(getContext());
                    updateXtreamInfo();
                    updateXtreamEnabledCheckBox();
                    updateXtreamStatusCheckBox();
                }
            }
        };


        return v;
    }

    @Subscribe
    public void onMessageEvent(RefreshSettings event) {
        Timber.d("Mira_test: RefreshSettings:");
        if (getActivity() == null) {
            return;
        }

        // EventBus may deliver on a background thread, so the view update is posted to the UI
        // thread.
        getActivity().runOnUiThread(() -> refreshCoupon());
    }

    /**
     * Unregistered before super.onPause so no repaint runs while the fragment is pausing; it must
     * use the same preferences file as onResume.
     */
    @Override
    public void onPause() {
        if (getContext() != null) {
            getContext().getSharedPreferences(
                    "Nilo", Context.MODE_PRIVATE)
                    .unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().setActionBarSubtitle(
                        getContext().getResources().getString(
                                R.string.drawer_item_Settings));
            }

            // Registering here pairs with the unregister in onPause, so at most one registration
            // is active.
            getContext().getSharedPreferences(
                    "Nilo", Context.MODE_PRIVATE)
                    .registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are received only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onMessageEvent(NewPurchase purchase) {
        if (getActivity() == null) {
            return;
        }
        Timber.d("Mira_test: NewPurchase:");
        // Runs on the UI thread because refreshGreenTea changes button text and visibility.
        getActivity().runOnUiThread(() -> refreshGreenTea());
    }
}
