package com.zallavan.chattyradio.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.chattyradio.helpers.BroadcastHelper;
import com.zallavan.chattyradio.helpers.CryptoUtils;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.json.JsonBuilder;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;

import timber.log.Timber;

/**
 * A backend call as the network helpers make it: JsonBuilder's fields plus the given ones,
 * sent encrypted with CryptoUtils, answered with {"result":0|n, "message":{"en","ar"}, "data"}.
 * The callback gets ("success", data) for result 0, otherwise ("error", the server's message).
 */
public class ApiRequest extends StringRequest {

    public interface Callback {
        void onResult(String status, String data);
    }

    private final String body;

    private ApiRequest(String url, String body, Callback callback) {
        super(Request.Method.POST, url, response -> deliver(response, callback),
                error -> callback.onResult("error", String.valueOf(error.getMessage())));
        this.body = body;
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1));
    }

    /** The API base URL of the settings plus the endpoint. */
    public static String url(Context context, String endpoint) {
        return SettingsStore.getInstance(context).getSettings().getServerUrl() + endpoint;
    }

    /** A JSON object of key, value pairs. */
    public static JSONObject fields(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) json.put(keyValues[i], keyValues[i + 1]);
        } catch (Exception ignore) {
        }
        return json;
    }

    /**
     * Queues the request under tag; fields may be null.
     */
    public static void send(Context context, String url, JSONObject fields, String tag, Callback callback) {
        JSONObject json = JsonBuilder.create(context);
        try {
            if (fields != null) {
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    json.put(key, fields.get(key));
                }
            }
        } catch (Exception ignore) {
        }
        Timber.d("Networking: %s: %s", tag, url);
        BroadcastHelper.getInstance(context).addToRequestQueue(
                new ApiRequest(url, CryptoUtils.encrypt(json.toString()), callback), tag);
    }

    private static void deliver(String response, Callback callback) {
        try {
            JSONObject object = new JSONObject(CryptoUtils.decrypt(response));
            if (object.getInt("result") == 0) {
                callback.onResult("success", object.optString("data"));
            } else {
                JSONObject message = object.getJSONObject("message");
                callback.onResult("error", message.getString(
                        Locale.getDefault().getLanguage().equals("ar") ? "ar" : "en"));
            }
        } catch (Exception e) {
            callback.onResult("error", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public byte[] getBody() {
        return body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
