/*
 * Submits the second step of a password reset: the account id, e-mail, reset code and new password
 * go to the server's "passwordResetResponse" endpoint, and the outcome comes back through
 * ResetConfirmCallback. confirmPasswordReset builds the JSON, runs its text through
 * CryptoUtils.encrypt and queues a Volley StringRequest with BroadcastHelper under the instance
 * tag. The reply is run through CryptoUtils.decrypt and parsed, and result 0 means success. The
 * message shown is taken in Arabic or English by device language, while network errors, empty
 * replies and unparseable replies become "error" with a local string resource.
 */
package com.zallavan.chattyradio.auth;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.helpers.BroadcastHelper;
import com.zallavan.chattyradio.helpers.CryptoUtils;
import com.zallavan.chattyradio.helpers.NetworkUtils;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.helpers.StringUtils;
import com.zallavan.chattyradio.json.JsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PasswordResetConfirm {
    /**
     * result is "success" or "error"; message is either text from the server or a local resource
     * string.
     */
    public interface ResetConfirmCallback {
        void onResult(String result, String message);
    }

    /**
     * Defaults to the class name and is replaced only by a non-empty constructor argument; it
     * labels the logs, the request and the queue entry.
     */
    private String tag = PasswordResetConfirm.class.getName();

    public PasswordResetConfirm(@NonNull Context context, @Nullable String tag) {
        this.context = context;

        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    /**
     * Returns the default tag that an instance uses when it is built without one.
     */
    public static String getTagName() {
        return PasswordResetConfirm.class.getName();
    }

    private final Context context;

    /**
     * Write the requested data to the server.
     *
     * @param id       the account id.
     * @param email    the e-mail.
     * @param code     the reset code.
     * @param password the new password.
     * @param callback receives the result.
     */
    public void confirmPasswordReset(String id, String email, String code, String password, final ResetConfirmCallback callback) {
        Timber.d("XMPP: Networking: %s: run ", tag);
        // The endpoint name is appended directly to the stored server URL, and no separator is
        // added here.
        String url = SettingsStore.getInstance(context).getSettings().getServerUrl() + "passwordResetResponse";
        JSONObject jsonObject = JsonBuilder.create(context);

        // A failed put is ignored, and the request is sent with the fields set so far.
        try {
            jsonObject.put("id", id);
            jsonObject.put("email", email);
            jsonObject.put("code", code);
            jsonObject.put("password", password);
        } catch (JSONException ignore) {
        }

        // The JSON, new password included, leaves this method only as this transformed string; no
        // copy of it is logged here.
        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        // POST is used unless the object has no entries at all.
        int method = (jsonObject.length() == 0) ? Request.Method.GET : Request.Method.POST;

        Request<String> jsonObjectRequest = new StringRequest(method,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.d("XMPP: Networking: %s: result = %s", tag, CryptoUtils.decrypt(response));
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                JSONObject object = new JSONObject(CryptoUtils.decrypt(response));
                                // Only result 0 counts as success, and no data field is required.
                                // For example, result 1 on an English device gives "error" with
                                // message.en.
                                if (object.getInt("result") == 0) {
                                    // "ar" picks message.ar and every other language picks
                                    // message.en; a missing key throws into the catch below.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("success", object.getJSONObject("message").getString("ar"));
                                    } else {
                                        callback.onResult("success", object.getJSONObject("message").getString("en"));

                                    }

                                } else {
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", object.getJSONObject("message").getString("ar"));
                                    } else {
                                        callback.onResult("error", object.getJSONObject("message").getString("en"));

                                    }

                                }
                            } catch (Exception e) {
                                // A missing result or message, or a reply that does not parse
                                // after decrypt, ends here with the generic retry text.
                                Timber.d("XMPP: Networking: %s: Exception = %s", tag, e.getMessage());
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            // For an empty reply, connectivity decides between the retry and
                            // no-internet messages.
                            if (NetworkUtils.isConnected(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            } else {
                                callback.onResult("error", context.getResources().getString(R.string.message_no_internet));

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley error gives the retry message; the error details are only
                        // logged.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        Timber.d("XMPP: Networking: %s: onErrorResponse = %s", tag, error.getMessage());

                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // A null body string sends no body; otherwise the body is UTF-8 bytes that
                    // match the declared charset.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // A 15 second timeout, zero retries and a multiplier of 1 mean each call makes a single
        // attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                1
        ));

        // The tag lets this request be cancelled through Volley's RequestQueue.cancelAll with the
        // same tag.
        jsonObjectRequest.setTag(tag);

        // Add the request to the RequestQueue.
        BroadcastHelper.getInstance(context).addToRequestQueue(jsonObjectRequest, tag);
    }
}
