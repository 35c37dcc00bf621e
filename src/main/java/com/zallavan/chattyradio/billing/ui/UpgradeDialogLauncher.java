/*
 * Shows a new upgrade sheet through the given FragmentManager, tagged with the sheet's class name,
 * and does nothing when the activity is null.
 */
package com.zallavan.chattyradio.billing.ui;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class UpgradeDialogLauncher {

    public static void show(Activity activity, FragmentManager fragmentManager) {

        if (activity != null) {
            UpgradeBottomSheet upgradeDialog = new UpgradeBottomSheet();
            upgradeDialog.show(fragmentManager, UpgradeBottomSheet.class.getName());
        }
    }
}
