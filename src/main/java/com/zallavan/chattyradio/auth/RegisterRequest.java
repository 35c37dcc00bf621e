/*
 * Registers a user with the server and reports the outcome through one callback. register puts the
 * account and device fields into a JSON object, encrypts its text with CryptoUtils and queues a
 * Volley StringRequest through BroadcastHelper. The reply is decrypted, parsed and turned into a
 * result string, a localized message and, on success, the server's data and code. Every failure
 * path, including parse errors and network errors, still reaches the callback with "error".
 */
package com.zallavan.chattyradio.auth;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.helpers.BroadcastHelper;
import com.zallavan.chattyradio.helpers.CryptoUtils;
import com.zallavan.chattyradio.helpers.NetworkUtils;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.helpers.StringUtils;
import com.zallavan.chattyradio.json.JsonBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RegisterRequest {

    private final Context context;
    /**
     * Used in log lines and as the Volley request and queue tag. An empty constructor argument
     * keeps this class-name default.
     */
    private String tag = RegisterRequest.class.getName();

    public RegisterRequest(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public static String getLogTag() {
        return RegisterRequest.class.getName();
    }

    /**
     * result is "success" or "error". data and code are empty strings on every error path.
     */
    public interface RegisterCallback {
        void onResult(String result, String message, String data, String code);
    }

    public void register(String id, String email, String username, String password, String gender, String deviceId, String fcmId, String versionName, String store, final RegisterCallback callback) {
        Timber.d("XMPP: Networking: %s: run ", tag);

        String url = SettingsStore.getInstance(context).getSettings().getServerUrl() + "register";

        // Fields are added on top of whatever JsonBuilder.create already put in the object. A
        // JSONException is swallowed, so a failing put leaves that field and all later ones unset.
        JSONObject jsonObject = JsonBuilder.create(context);
        try {
            jsonObject.put("id", id);
            jsonObject.put("email", email);
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("gender", gender);
            jsonObject.put("device_id", deviceId);
            jsonObject.put("fcm_id", fcmId);
            jsonObject.put("version_name", versionName);
            jsonObject.put("store", store);
        } catch (JSONException e) {
        }

        // The whole JSON text is encrypted before sending, and the reply is decrypted with the
        // same CryptoUtils pair below.
        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());
        Timber.d("XMPP: Networking: %s: jsonObject ", tag);

        // GET for an empty body, otherwise POST
        int method = (jsonObject.length() == 0) ? Request.Method.GET : Request.Method.POST;

        Request<String> httpRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Timber.d("XMPP: Networking: %s: result = %s", tag, CryptoUtils.decrypt(result));
                // An empty reply skips parsing and goes to the connectivity check below.
                if (!StringUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(CryptoUtils.decrypt(result));
                        // A "result" of 0 means success. Any other value is an error whose server
                        // message is still passed on.
                        int errorCode = jsonObject.getInt("result");
                        if (errorCode == 0) {
                            // The server sends the message in both languages. A device whose
                            // default language is Arabic gets "ar", and every other language gets
                            // "en".
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("success", jsonObject.getJSONObject("message").getString("ar"), jsonObject.getString("data"), jsonObject.getString("code"));
                            } else {
                                callback.onResult("success", jsonObject.getJSONObject("message").getString("en"), jsonObject.getString("data"), jsonObject.getString("code"));
                            }
                        } else {
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"), "", "");
                            } else {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("en"), "", "");
                            }
                        }
                    } catch (Exception exception) {
                        // Missing keys, a non-object "message" or text that won't decrypt into
                        // JSON all fall back to the generic retry message.
                        Timber.d("XMPP: Networking: %s: Exception = %s", tag, exception.getMessage());
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                    }
                } else {
                    // An empty reply is reported as no internet only when NetworkUtils says the
                    // device is offline.
                    if (NetworkUtils.isConnected(context)) {
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                    } else {
                        callback.onResult("error", context.getResources().getString(R.string.message_no_internet), "", "");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, HTTP error statuses and connection failures all give the same retry
                // message. The VolleyError detail only goes to the log.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                Timber.d("XMPP: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // 15-second timeout and no retries, so a registration is attempted once and ends in
        // onErrorResponse if the server is slower than that.
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                1.0F));
        httpRequest.setTag(tag);
        BroadcastHelper.getInstance(context).addToRequestQueue(httpRequest, tag);
    }

}
