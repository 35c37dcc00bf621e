/*
 * Sends a login request to the server's "login" endpoint and reports the outcome through one
 * LoginCallback. A caller builds a LoginRequest with a Context and an optional tag, then calls
 * login. login fills a JSON object with the credentials and device details and logs a copy with
 * the password masked. It then passes the JSON text through CryptoUtils.encrypt and queues a
 * Volley StringRequest through BroadcastHelper. The response listener runs CryptoUtils.decrypt on
 * the reply, parses it and picks the server's Arabic or English message by device language, while
 * every failure path reports "error" with a local string resource.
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

public class LoginRequest {
    /**
     * result is "success" or "error"; data and code carry server values only on success, and every
     * error path passes empty strings for both.
     */
    public interface LoginCallback {
        void onResult(String result, String message, String data, String code);
    }

    /**
     * Tag used for log lines, the request tag and the queue call; it stays the class name unless
     * the constructor receives a non-empty tag.
     */
    private String tag = LoginRequest.class.getName();

    public LoginRequest(@NonNull Context context, @Nullable String tag) {
        this.context = context;

        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    /**
     * Returns the default tag, the same value an instance uses when it is built with a null or
     * empty tag.
     */
    public static String getTagName() {
        return LoginRequest.class.getName();
    }

    private final Context context;

    /**
     * Write the requested data to the server.
     *
     * @param id          the account id.
     * @param password    the password.
     * @param deviceId    the device id.
     * @param fcmId       the push id.
     * @param versionName the app version name.
     * @param store       the store.
     * @param callback    receives the result.
     */
    public void login(String id, String password, String deviceId, String fcmId, String versionName, String store, final LoginCallback callback) {
        Timber.d("XMPP: Networking: %s: run ", tag);
        // The endpoint name is appended directly to the stored server URL, and no separator is
        // added here.
        String url = SettingsStore.getInstance(context).getSettings().getServerUrl() + "login";
        JSONObject jsonObject = JsonBuilder.create(context);

        // A failed put is swallowed, so the request still goes out with whatever fields were set
        // before it.
        try {
            jsonObject.put("id", id);
            jsonObject.put("password", password);
            jsonObject.put("device_id", deviceId);
            jsonObject.put("fcm_id", fcmId);
            jsonObject.put("version_name", versionName);
            jsonObject.put("store", store);
        } catch (JSONException ignore) {
        }

        // keep the password out of the log
        JSONObject loggedObject;
        // The text round trip makes an independent copy, and only the copy's password is
        // overwritten; if parsing fails, an empty object is logged instead of the real one.
        try {
            loggedObject = new JSONObject(jsonObject.toString());
            loggedObject.put("password", "***");
        } catch (JSONException ignore) {
            loggedObject = new JSONObject();
        }
        Timber.d("XMPP: Networking: %s: jsonObject = %s", tag, loggedObject);

        // The body sent is this transformed string, not the raw JSON text, even though the content
        // type below declares JSON.
        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        // POST is used whenever the object has any entry. GET is chosen only if it ends up empty,
        // for example when JsonBuilder returns an empty object and every value is null, because
        // putting a null value stores no entry.
        int method = (jsonObject.length() == 0) ? Request.Method.GET : Request.Method.POST;

        Request<String> jsonObjectRequest = new StringRequest(method,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.d("XMPP: Networking: %s: result = %s", tag, CryptoUtils.decrypt(response));
                        // An empty reply is not parsed; the else branch uses
                        // NetworkUtils.isConnected to choose between the try-again and no-internet
                        // messages.
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                JSONObject object = new JSONObject(CryptoUtils.decrypt(response));
                                // Success needs result 0 and a non-empty data string. For example,
                                // result 0 with data "" falls to the error branch and shows the
                                // server's message. A missing result, message, language key or
                                // code throws and is caught below.
                                if (object.getInt("result") == 0 && object.has("data") && !StringUtils.isEmpty(object.getString("data"))) {
                                    // Language code "ar" selects message.ar; every other device
                                    // language uses message.en.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        if (callback != null)
                                            callback.onResult("success", object.getJSONObject("message").getString("ar"), object.getString("data"), object.getString("code"));
                                    } else {
                                        if (callback != null)
                                            callback.onResult("success", object.getJSONObject("message").getString("en"), object.getString("data"), object.getString("code"));
                                    }
                                } else {
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        if (callback != null)
                                            callback.onResult("error", object.getJSONObject("message").getString("ar"), "", "");
                                    } else {
                                        if (callback != null)
                                            callback.onResult("error", object.getJSONObject("message").getString("en"), "", "");
                                    }
                                }
                            } catch (Exception e) {
                                // Any decrypt, parse or key lookup failure ends here, so the
                                // caller gets the generic retry text instead of an exception.
                                Timber.d("XMPP: Networking: %s: Exception = %s", tag, e.getMessage());
                                if (callback != null)
                                    callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                            }
                        } else {
                            if (NetworkUtils.isConnected(context)) {
                                if (callback != null)
                                    callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                            } else {
                                if (callback != null)
                                    callback.onResult("error", context.getResources().getString(R.string.message_no_internet), "", "");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error, such as a timeout, a non-2xx status or no
                        // connection, maps to the same retry message; the details go only to the
                        // log.
                        if (callback != null)
                            callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                        Timber.d("XMPP: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // A null body string makes Volley send no body; otherwise the bytes are UTF-8
                    // to match the declared charset.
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

        // A 15 second timeout, zero retries and a backoff multiplier of 1 mean each call makes one
        // attempt, and a slow server yields one error callback.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                1
        ));

        // Tagging the request lets Volley's RequestQueue.cancelAll cancel it together with other
        // requests that share this tag.
        jsonObjectRequest.setTag(tag);

        // Add the request to the RequestQueue.
        BroadcastHelper.getInstance(context).addToRequestQueue(jsonObjectRequest, tag);
    }
}
