/*
 * Builds a fresh base JSON object on each call, filled from the running app's context and the
 * device locale.
 */
package com.zallavan.chattyradio.json;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The fields every request to the backend carries: the app's package, its version and the
 * user's language.
 */
public class JsonBuilder {

    public static JSONObject create(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("package", context.getPackageName());
            // The versionName comes from the app's own PackageInfo, and flag 0 asks for no extra
            // package details.
            jsonObject.put("app_version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
            // Only the language part of the default locale is sent, for example "en", without a
            // country.
            jsonObject.put("lang", Locale.getDefault().getLanguage());
        } catch (JSONException | PackageManager.NameNotFoundException ignore) {
        }
        // If a put or the package lookup throws, the later keys are skipped but the object is
        // still returned, so "app_version" and "lang" can be missing.
        return jsonObject;
    }
}
