/*
 * Wraps a Volley POST whose body is the encrypted JSON of JsonBuilder's base fields plus the
 * caller's pairs, and turns the decrypted reply into a two-string callback. send builds and queues
 * the request. The constructor wires Volley's success listener to deliver and its error listener
 * straight to the try-again text. getBody and getBodyContentType supply the stored ciphertext. The
 * try-again string is read from resources in send, so deliver and the error path need no Context.
 */
package com.zallavan.chattyradio.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.helpers.BroadcastHelper;
import com.zallavan.chattyradio.helpers.CryptoUtils;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.json.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import timber.log.Timber;

/**
 * A backend call as the network helpers make it: JsonBuilder's fields plus the given ones,
 * sent encrypted with CryptoUtils, answered with {"result":0|n, "message":{"en","ar"}, "data"}.
 * The callback gets ("success", data) for result 0, otherwise ("error", the server's message, or
 * the try-again text when there is no answer).
 */
public class ApiRequest extends StringRequest {

    public interface Callback {
        void onResult(String status, String data);
    }

    private final String body;

    private ApiRequest(String url, String body, String tryAgain, Callback callback) {
        super(Request.Method.POST, url, response -> deliver(response, tryAgain, callback),
                error -> callback.onResult("error", tryAgain));
        this.body = body;
        // One attempt with a 15-second timeout: zero retries and backoff multiplier 1, so a slow
        // server yields the try-again text rather than a repeated POST.
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1));
    }

    /** The API base URL of the settings plus the endpoint. */
    public static String url(Context context, String endpoint) {
        return SettingsStore.getInstance(context).getSettings().getServerUrl() + endpoint;
    }

    /**
     * Queues the request under tag, with the key, value pairs given (a null value drops its key).
     */
    public static void send(Context context, String url, String tag, Callback callback, String... keyValues) {
        JSONObject json = JsonBuilder.create(context);
        try {
            // Pairs are read two at a time, so keyValues must have even length, or the last key
            // throws ArrayIndexOutOfBoundsException. A JSONException from put is swallowed,
            // leaving the fields put so far.
            for (int i = 0; i < keyValues.length; i += 2) json.put(keyValues[i], keyValues[i + 1]);
        } catch (JSONException ignore) {
        }
        Timber.d("Networking: %s: %s", tag, url);
        BroadcastHelper.getInstance(context).addToRequestQueue(
                new ApiRequest(url, CryptoUtils.encrypt(json.toString()),
                        context.getString(R.string.message_try_again), callback), tag);
    }

    private static void deliver(String response, String tryAgain, Callback callback) {
        try {
            JSONObject object = new JSONObject(CryptoUtils.decrypt(response));
            // A missing or non-numeric result, a failed decryption or a missing message text all
            // land in the catch and report the try-again text; optString turns an absent data
            // field into an empty string.
            if (object.getInt("result") == 0) {
                callback.onResult("success", object.optString("data"));
            } else {
                JSONObject message = object.getJSONObject("message");
                // Only an Arabic default locale picks the ar text; every other language, e.g. fr,
                // falls back to en.
                callback.onResult("error", message.getString(
                        Locale.getDefault().getLanguage().equals("ar") ? "ar" : "en"));
            }
        } catch (Exception e) {
            callback.onResult("error", tryAgain);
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
