/*
 * A single bottom sheet that shows one of several prompts, picked by the "type" argument: rate,
 * update, delete old versions, banned apps, share, logout, exit or message of the day.
 * onCreateView fills the title and body and wires the OK and Cancel buttons to the handler for
 * that type. Those handlers open links, start uninstalls, restart, exit or just dismiss. onCancel
 * sends back or outside taps on the update and old-versions sheets down the same decline path,
 * which resumes StartActivity's launch. onDismiss then records per-type state in shared
 * preferences. A missing or unknown type leaves the layout's own text and no button handlers.
 */
package com.zallavan.chattyradio.dialogs2;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.activities.StartActivity;
import com.zallavan.chattyradio.helpers.ActionHelper;
import com.zallavan.chattyradio.helpers.CastLauncher;
import com.zallavan.chattyradio.helpers.DeviceInfo;
import com.zallavan.chattyradio.helpers.SettingsStore;

import java.util.Locale;

import timber.log.Timber;

public class ModDialog extends BottomSheetDialogFragment {

    /**
     * Set from the "type" argument in onCreateView and null until then. onCancel and onDismiss
     * switch on it, so a sheet whose view was never built does nothing type-specific when it
     * closes.
     */
    private String type;

    private void onRateClicked(View view) {
        if (getContext() != null && getActivity() != null) {
            // Sets "dontshowagain" in the same preferences file where onDismiss writes
            // "date_firstlaunch". The dismiss below triggers onDismiss, so both values are written
            // on this path.
            SharedPreferences.Editor editor = getContext().getSharedPreferences("Chatty Radio", Context.MODE_PRIVATE).edit();
            editor.putBoolean("dontshowagain", true);
            editor.apply();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zallavan.chattyradio")));

            dismiss();
        }
    }

    private void onRateCancel(View view) {
        dismiss();
    }

    /**
     * The store URL is the default target. The web URL replaces it only when no Play Store is
     * installed. Any exception, such as no app being able to handle the URL, is logged at debug
     * level and the sheet stays open.
     */
    private void onUpdateClicked(View view) {
        if(getContext() != null && getActivity() != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SettingsStore.getInstance(getContext()).getUpdateInfo().getStoreUrl()));

                if (!DeviceInfo.isPlayStoreInstalled(getContext())) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SettingsStore.getInstance(getContext()).getUpdateInfo().getWebUrl()));
                }

                // NEW_TASK lets the store or browser open in its own task, apart from this app's
                // back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                // A forced update never dismisses here. Together with the hidden Cancel and
                // setCancelable(false) in onCreateView, the sheet cannot be closed until the app
                // is updated.
                if (!SettingsStore.getInstance(getContext()).getUpdateInfo().isForced()) {
                    dismiss();
                }
            } catch (Throwable t) {
                Timber.d("Nora_test: UpdateDialog: onCreateDialog: error = %s", t.getMessage());
            }
        }
    }

    private void onUpdateCancel(View view) {
        dismiss();
        // Declining a non-forced update at start-up lets the start go on to Home.
        StartActivity.updateDeclined = true;
        // The instanceof check makes a decline shown over any other activity only close the sheet.
        if (getActivity() instanceof StartActivity) {
            ((StartActivity) getActivity()).continueLaunch();
        }
    }

    /**
     * KEY_DATA carries the package name to remove. If it is absent, the sheet still dismisses
     * without starting an uninstall.
     */
    private void onDeleteOldVersions(Bundle arguments, View view) {
        if(getContext() != null && getActivity() != null) {
            if (arguments != null && arguments.getString("KEY_DATA") != null) {
                uninstallPackage(getActivity(), arguments.getString("KEY_DATA"), 12);
            }

            dismiss();
        }
    }

    private void onOldVersionsCancel(View view) {
        if(getContext() != null && getActivity() != null) {
            dismiss();
            // Resumes the launch through StartActivity's static instance, not through
            // getActivity(). onCancel also reaches this method, with a null view.
            StartActivity.getInstance().continueLaunch();
        }
    }

    private void onDeleteBannedApps(Bundle arguments, View view) {
        if(getContext() != null && getActivity() != null) {
            if (arguments != null && arguments.getString("KEY_DATA") != null) {
                uninstallPackage(getActivity(), arguments.getString("KEY_DATA"), 13);
            }

            dismiss();
        }
    }

    /**
     * ACTION_DELETE with a "package:" URI asks the system to uninstall that package.
     * EXTRA_RETURN_RESULT asks for the outcome to be returned to the activity's onActivityResult,
     * tagged with requestCode: 12 for old versions, 13 for banned apps.
     */
    private static void uninstallPackage(Activity activity, String packageName, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        activity.startActivityForResult(intent, requestCode);
    }

    private void onMessageOfDayClicked(View view){
        if(getContext() != null && getActivity() != null) {
            ActionHelper.openLink(getContext(), SettingsStore.getInstance(getContext()).getMessageOfDay().getLink());

            dismiss();
        }
    }

    private void onShareClicked(View view) {
        if(getContext() != null && getActivity() != null) {
            CastLauncher.shareApp(getContext());

            dismiss();
        }
    }

    private void onLogoutClicked(View view) {
        if(getContext() != null && getActivity() != null) {
            // There is no dismiss here: the session is cleared and the restart helper runs with
            // the current activity while the sheet is still up.
            CastLauncher.clearSession(getContext());
            ActionHelper.restart(getContext(), getActivity());
        }
    }

    private void onExitConfirmed(View view){
        if(getContext() != null && getActivity() != null) {
            // Ends the whole process at once, so no dismiss and no onDismiss bookkeeping run.
            System.exit(0);
        }
    }

    private void onExitCancelled(View view){
        dismiss();
    }

    private void onShareCancelled(View view) {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Once shown, the sheet opens fully expanded. Skipping the collapsed state means a drag
        // down goes straight to hidden instead of stopping halfway.
        dialog.setOnShowListener(dialog1 -> {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflaterSrc, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the activity's inflater rather than the one passed in, so views take the
        // activity's context and theme.
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_mod, container, false);

        if(getContext() != null && getActivity() != null) {
            TextView titleTextView = view.findViewById(R.id.title_textView);
            TextView bodyTextView = view.findViewById(R.id.body_textView);
            Button okButton = view.findViewById(R.id.ok_button);
            Button cancelButton = view.findViewById(R.id.cancel_button);

            Bundle arguments = getArguments();

            if(arguments != null && arguments.getString("type") != null) {
                type = arguments.getString("type");
            }

            if (type != null) {
                switch (type) {
                    case "KEY_RATE": {
                        titleTextView.setText(getText(R.string.rate_title_message));
                        bodyTextView.setText(getText(R.string.rate_message));
                        okButton.setOnClickListener(this::onRateClicked);
                        cancelButton.setOnClickListener(this::onRateCancel);
                        break;
                    }
                    case "KEY_UPDATE": {
                        titleTextView.setText(getText(R.string.about_message_app_name));

                        // Arabic and French devices get their own update text. Every other
                        // language falls back to the default message.
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            bodyTextView.setText(SettingsStore.getInstance(getContext()).getUpdateInfo().getMessageAr());
                        } else if (Locale.getDefault().getLanguage().equals("fr")) {
                            bodyTextView.setText(SettingsStore.getInstance(getContext()).getUpdateInfo().getMessageFr());
                        } else {
                            bodyTextView.setText(SettingsStore.getInstance(getContext()).getUpdateInfo().getMessage());
                        }

                        okButton.setOnClickListener(this::onUpdateClicked);
                        // A forced update removes every way out except OK. The Cancel listener set
                        // below is still attached, but its button is gone.
                        if (SettingsStore.getInstance(getContext()).getUpdateInfo().isForced()) {
                            setCancelable(false);
                            cancelButton.setVisibility(View.GONE);
                        }

                        cancelButton.setOnClickListener(this::onUpdateCancel);
                        break;
                    }
                    case "KEY_OLD_VERSIONS": {
                        titleTextView.setText(getText(R.string.delete_version_title_message));
                        bodyTextView.setText(getText(R.string.delete_version_message));

                        okButton.setOnClickListener(v -> onDeleteOldVersions(arguments, v));
                        cancelButton.setOnClickListener(this::onOldVersionsCancel);

                        break;
                    }
                    case "KEY_BANNED_APPS": {
                        titleTextView.setText(getText(R.string.delete_banned_title_message));
                        bodyTextView.setText(getText(R.string.delete_banned_message));

                        okButton.setOnClickListener(v -> onDeleteBannedApps(arguments, v));
                        // Banned apps can only be confirmed: Cancel is hidden and back or outside
                        // taps do nothing.
                        setCancelable(false);
                        cancelButton.setVisibility(View.GONE);

                        break;
                    }
                    case "KEY_SHARE": {
                        titleTextView.setText(getText(R.string.about_message_share));
                        bodyTextView.setText(getText(R.string.about_message_share_2));
                        okButton.setOnClickListener(this::onShareClicked);
                        cancelButton.setOnClickListener(this::onShareCancelled);
                        break;
                    }
                    case "KEY_LOGOUT": {
                        titleTextView.setText(getText(R.string.message_fg_expired_title));
                        bodyTextView.setText(getText(R.string.message_fg_expired_body));
                        okButton.setOnClickListener(this::onLogoutClicked);
                        setCancelable(false);
                        cancelButton.setVisibility(View.GONE);
                        break;
                    }
                    case "KEY_EXIT": {
                        titleTextView.setText(getText(R.string.app_name));
                        bodyTextView.setText(getText(R.string.message_confirm_exit));
                        okButton.setOnClickListener(this::onExitConfirmed);
                        cancelButton.setOnClickListener(this::onExitCancelled);

                        break;
                    }
                    case "KEY_MESSAGE_OF_DAY": {
                        titleTextView.setText(getText(R.string.app_name));

                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            bodyTextView.setText(SettingsStore.getInstance(getContext()).getMessageOfDay().getMessageAr());
                        } else {
                            bodyTextView.setText(SettingsStore.getInstance(getContext()).getMessageOfDay().getMessage());
                        }

                        okButton.setOnClickListener(this::onMessageOfDayClicked);
                        // Cancel only closes the sheet, but onDismiss still marks this message as
                        // seen.
                        cancelButton.setOnClickListener(v -> dismiss());
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }

        return view;
    }

    /**
     * Back or an outside tap declines the start-up sheets as their Cancel buttons do.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // super runs first. Only the two start-up sheets need extra work here. Their handlers
        // ignore the view, so null is passed.
        super.onCancel(dialog);
        if ("KEY_OLD_VERSIONS".equals(type)) {
            onOldVersionsCancel(null);
        } else if ("KEY_UPDATE".equals(type)) {
            onUpdateCancel(null);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs after every close path: OK, Cancel, back or an outside tap.
        if(getContext() != null && getActivity() != null && type != null) {
            switch (type) {
                case "KEY_RATE": {
                    SharedPreferences.Editor editor = getContext().getSharedPreferences("Chatty Radio", Context.MODE_PRIVATE).edit();
                    // Closing the rate prompt in any way resets the stored first-launch time to
                    // now.
                    editor.putLong("date_firstlaunch", System.currentTimeMillis());
                    editor.apply();
                    break;
                }
                case "KEY_MESSAGE_OF_DAY": {
                    SharedPreferences sharedpreferences = getContext().getSharedPreferences("KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // The message's link is the key, so each distinct link is marked as seen once.
                    // A new link counts as unseen.
                    editor.putBoolean(SettingsStore.getInstance(getContext()).getMessageOfDay().getLink(), true);
                    editor.apply();
                    break;
                }
                case "KEY_SHARE": {
                    SharedPreferences sharedpreferences = getContext().getSharedPreferences("KEY_SHARE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // Stores when the share prompt last closed, in its own preferences file.
                    editor.putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis());
                    editor.apply();
                    break;
                }
            }
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View view = View.inflate(getContext(), R.layout.dialog_mod, null);
        // The layout's parent container is made transparent so only the layout's own background
        // shows.
        dialog.setContentView(view);
        ((View)view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
}
