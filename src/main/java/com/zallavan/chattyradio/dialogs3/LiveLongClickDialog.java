/*
 * Shows a bottom sheet of actions for a live item: favourite, report, light, share and upgrade.
 * onCreateView rebuilds the LiveModel from the "LIVE_MODEL" argument, turns it into one ShowData,
 * and gives each row its label, icon and click handler. The favourite row reads and writes the
 * favourites table under category "fav", keyed by show name. The light row reads and writes the
 * lightOff flag on LiveActivity's instance. Both labels therefore reflect state at the moment the
 * sheet was built. onCreateDialog makes the sheet open fully expanded.
 */
package com.zallavan.chattyradio.dialogs3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.activities.LiveActivity;
import com.zallavan.chattyradio.billing.PurchaseStore;
import com.zallavan.chattyradio.billing.ui.UpgradeDialogLauncher;
import com.zallavan.chattyradio.analytics.AnalyticsLogger;
import com.zallavan.chattyradio.helpers.CastLauncher;
import com.zallavan.chattyradio.helpers.ScreenHelper;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.utils.ToastHelper;
import com.zallavan.chattyradio.features.player.PlayerManager;
import com.zallavan.chattyradio.features.network.ShowLinkHandler;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.shows.db.ShowData;
import com.zallavan.chattyradio.shows.db.ShowDatabase;

public class LiveLongClickDialog extends BottomSheetDialogFragment {

    /**
     * Set from the arguments in onCreateView, and stays null when "LIVE_MODEL" is absent.
     */
    private LiveModel liveModel = null;
    /**
     * Non-null only when the launcher was given a window, and only then does the light row become
     * visible.
     */
    private String windowArg = null;

    public LiveLongClickDialog() { }

    /**
     * Runs from the OK button of the report alert. It thanks the user, passes the show's URL and
     * JSON to ShowLinkHandler, then closes the sheet.
     */
    private void reportShow(ShowData showData, DialogInterface dialogInterface, int which) {
        ToastHelper.show(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), Snackbar.LENGTH_SHORT);
        new ShowLinkHandler(getContext(), showData.getUrl()).handle(ShowData.toJson(showData));
        dismiss();
    }

    /**
     * Cancelling the report also closes the sheet, so either button of the alert ends the whole
     * action.
     */
    private void onCancelReport(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    /**
     * The sheet is dismissed first, then the favourites table is checked by the pair ("fav", show
     * name). Two shows with the same name therefore share one favourite entry.
     */
    private void toggleFavourite(ShowData showData, View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        dismiss();
        if (ShowDatabase.getDatabase(getContext()).favouriteDao().exists("fav", showData.getName())) {
            ToastHelper.show(getContext().getResources().getString(R.string.message_removed_from_favourite), getActivity(), Snackbar.LENGTH_SHORT);
            ShowDatabase.getDatabase(getContext()).favouriteDao().remove("fav", showData.getName());
            // After a removal, the active player, if any, is refreshed. Adding does not refresh
            // it.
            if (PlayerManager.getActive() != null) {
                PlayerManager.getActive().refresh();
            }
        } else {
            ToastHelper.show(getContext().getResources().getString(R.string.message_added_to_favourite), getActivity(), Snackbar.LENGTH_SHORT);
            // The category is overwritten to "fav" before the insert. This changes the same
            // ShowData instance the report row's listener also holds.
            showData.setCategory("fav");
            ShowDatabase.getDatabase(getContext()).favouriteDao().insert(showData);
            AnalyticsLogger.log(getContext(), "FAVOURITE_SERIES", showData.getUrl());
        }

    }

    /**
     * Builds a confirmation alert on top of the sheet. The sheet stays open until OK or Cancel,
     * and each of them dismisses it.
     */
    private void showReportDialog(ShowData showData, View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.message_report_not_working_show)
                .setMessage(R.string.message_report_not_working_show_2)
                .setPositiveButton(R.string.message_ok, (dialog, which) -> reportShow(showData, dialog, which))
                .setNegativeButton(R.string.message_cancel, (dialog, which) -> onCancelReport(dialog, which))
                .show();
    }

    /**
     * LiveActivity's lightOff flag records the light state across sheets. True means the light
     * is off and the row offers to turn it back on. The flag is flipped after each change so the
     * next sheet shows the opposite label.
     */
    private void toggleLight(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        dismiss();
        // LiveActivity.getInstance() is dereferenced with no check. This handler is attached only
        // when windowArg is non-null.
        if (LiveActivity.getInstance().lightOff) {
            ScreenHelper.applyWindowStyle(getContext(), getActivity().getWindow(), 1);
            LiveActivity.getInstance().lightOff = false;
        } else {
            ScreenHelper.turnLightOff(getContext(), getActivity().getWindow());
            LiveActivity.getInstance().lightOff = true;
        }
    }

    /**
     * Shares first and dismisses after. toggleFavourite and toggleLight do the reverse and dismiss
     * before acting.
     */
    private void shareApp(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        CastLauncher.shareApp(getContext());
        dismiss();
    }

    private void openUpgrade(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        // The upgrade dialog goes on the activity's fragment manager rather than this fragment's
        // child manager, so dismissing this sheet does not take it down.
        UpgradeDialogLauncher.show(getActivity(), getActivity().getSupportFragmentManager());
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // design_bottom_sheet is the Material container inside the dialog. Skipping the
                // collapsed state and setting EXPANDED opens the sheet at full height, and a
                // downward drag hides it rather than stopping at the peek height.
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with the activity's inflater service instead of the inflater parameter.
        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View currentView = layoutInflater.inflate(R.layout.dialog_live_long_click, container, false);

        // Without a context or activity, the bare layout is returned with no row wired.
        if (getContext() == null || getActivity() == null) {
            return currentView;
        }

        Bundle bundle = this.getArguments();
        // liveModel and windowArg are read only when "LIVE_MODEL" is present. Otherwise both keep
        // their null defaults.
        if (bundle != null && bundle.getString("LIVE_MODEL") != null) {
            liveModel = LiveModel.fromJson(bundle.getString("LIVE_MODEL"));
            windowArg = bundle.getString("window");
        }

        // This one normalized ShowData is captured by both the favourite and report listeners.
        ShowData showData = ShowData.fromLiveModel(liveModel);
        ShowData.normalize(showData);

        /* make favourite */
        TextView favouriteTextView = currentView.findViewById(R.id.favourite_textView);
        // When the show is already a favourite, the row offers removal with a filled heart.
        // Otherwise it offers adding with an outline heart.
        if (ShowDatabase.getDatabase(getContext()).favouriteDao().exists("fav", showData.getName())) {
            favouriteTextView.setText(getContext().getResources().getString(R.string.message_remove_from_favourite));

            Drawable img = ResourcesCompat.getDrawable(
                    getContext().getResources(), R.drawable.ic_heart_black_24dp, null);
            if (img != null) {
                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            }
            // On API 17 and later the icon is set as a relative start drawable, so it follows
            // right-to-left layouts. Older versions use the left drawable, with bounds set from
            // its intrinsic size just above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                favouriteTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_black_24dp, 0, 0, 0);
            } else {
                favouriteTextView.setCompoundDrawables(img, null, null, null);
            }
        } else {
            favouriteTextView.setText(getContext().getResources().getString(R.string.message_add_to_favourite));

            Drawable img = ResourcesCompat.getDrawable(
                    getContext().getResources(), R.drawable.ic_heart_outline_black_24dp, null);
            if (img != null) {
                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                favouriteTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_outline_black_24dp, 0, 0, 0);
            } else {
                favouriteTextView.setCompoundDrawables(img, null, null, null);
            }
        }
        favouriteTextView.setOnClickListener(v -> toggleFavourite(showData, v));

        // report
        TextView reportTextView = currentView.findViewById(R.id.report_textView);
        reportTextView.setText(R.string.message_report_not_working_show);
        reportTextView.setOnClickListener(v -> showReportDialog(showData, v));

        // light
        if (windowArg != null) {
            TextView lightTextView = currentView.findViewById(R.id.light_textView);

            if (LiveActivity.getInstance().lightOff) {
                lightTextView.setText(getContext().getResources().getString(R.string.message_turn_light_on));

                Drawable img = ResourcesCompat.getDrawable(
                        getContext().getResources(), R.drawable.ic_lightbulb_outline_black_24dp, null);
                if (img != null) {
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lightTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lightbulb_outline_black_24dp, 0, 0, 0);
                } else {
                    lightTextView.setCompoundDrawables(img, null, null, null);
                }
            } else {
                lightTextView.setText(getContext().getResources().getString(R.string.message_turn_light_off));

                Drawable img = ResourcesCompat.getDrawable(
                        getContext().getResources(), R.drawable.ic_lightbulb_on_black_24dp, null);
                if (img != null) {
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lightTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lightbulb_on_black_24dp, 0, 0, 0);
                } else {
                    lightTextView.setCompoundDrawables(img, null, null, null);
                }
            }

            lightTextView.setVisibility(View.VISIBLE);
            lightTextView.setOnClickListener(this::toggleLight);
        }

        // share
        TextView shareTextView = currentView.findViewById(R.id.share_textView);
        shareTextView.setOnClickListener(this::shareApp);

        // The startup-channel row is always hidden in this sheet.
        currentView.findViewById(R.id.startup_channel_textView).setVisibility(View.GONE);

        TextView upgradeTextView = currentView.findViewById(R.id.upgrade_textView);
        // The upgrade row is hidden when upgrades are disabled in purchase settings or a purchase
        // is already active. Only in the remaining case does it get a click handler.
        if (!SettingsStore.getInstance(getContext()).getPurchaseSettings().isUpgradeEnabled() || PurchaseStore.hasActivePurchase(getContext())) {
            upgradeTextView.setVisibility(View.GONE);
        } else {
            upgradeTextView.setOnClickListener(this::openUpgrade);
        }

        return currentView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Only delegates to the superclass, with no extra cleanup, unlike SmartSearchDialog.
        super.onDismiss(dialogInterface);
    }
}
