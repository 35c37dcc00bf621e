/*
 * Static queries about the device and installed packages, answered from PackageManager and Build:
 * whether a package exists, the app's own version, the device's name, and whether its Android
 * release is too old.
 */
package com.zallavan.chattyradio.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceInfo {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Success of the lookup is the test, since getPackageInfo throws NameNotFoundException
            // for an absent package.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPlayStoreInstalled(Context context) {
        return isAppInstalled(context, "com.android.vending");
    }

    /** The installed version name. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown version yields an empty string rather than null.
            return "";
        }
    }

    public static String getDeviceName(Context context) {
        // Manufacturer and model joined by one space; the context is not used.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The device warning (VersionFeatureDialog): Android older than 6.0 lacks features the app uses. */
    public static boolean needsWarning(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
