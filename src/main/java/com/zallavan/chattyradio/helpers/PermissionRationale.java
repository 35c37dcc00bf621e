/*
 * Shows a dialog explaining a permission request and answers the library's PermissionToken from
 * the user's choice.
 */
package com.zallavan.chattyradio.helpers;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.karumi.dexter.PermissionToken;
import com.zallavan.chattyradio.R;

public class PermissionRationale {

    /** Explains why the permission is asked, then continues or cancels the request. */
    public static void showRationale(Activity activity, PermissionToken token) {
        // Every way out answers the token: OK continues, while the cancel button and dismissal by
        // back or outside touch both cancel, so the request never stays pending.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.message_permission_rationale)
                .setPositiveButton(R.string.message_ok, (dialog, which) -> token.continuePermissionRequest())
                .setNegativeButton(R.string.message_cancel, (dialog, which) -> token.cancelPermissionRequest())
                .setOnCancelListener(dialog -> token.cancelPermissionRequest())
                .show();
    }
}
