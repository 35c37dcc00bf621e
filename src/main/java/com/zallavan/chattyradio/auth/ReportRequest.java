/*
 * Files a report from one user about another by sending an encrypted JSON body to the server's
 * "report" endpoint. The request is fire-and-forget: no response or error listener is given, so
 * the caller learns nothing of the outcome.
 */
package com.zallavan.chattyradio.auth;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.zallavan.chattyradio.helpers.BroadcastHelper;
import com.zallavan.chattyradio.helpers.CryptoUtils;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.helpers.StringUtils;
import com.zallavan.chattyradio.json.JsonBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ReportRequest {

    private final Context context;
    /**
     * Used for logging and as the Volley request and queue tag. An empty constructor argument
     * keeps this default.
     */
    private String tag = ReportRequest.class.getName();

    public ReportRequest(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public static String getLogTag() {
        return ReportRequest.class.getName();
    }

    public void reportUser(String reporter, String reported) {
        Timber.d("XMPP: Networking: %s: run ", tag);

        String url = SettingsStore.getInstance(context).getSettings().getServerUrl() + "report";

        // A JSONException is swallowed, so if the first put fails the second is skipped and the
        // request is still sent.
        JSONObject jsonObject = JsonBuilder.create(context);
        try {
            jsonObject.put("reporter", reporter);
            jsonObject.put("reported", reported);
        } catch (JSONException e) {
        }

        // getBody sends this CryptoUtils ciphertext as UTF-8 bytes.
        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());


        // GET for an empty body, otherwise POST
        int method = (jsonObject.length() == 0) ? Request.Method.GET : Request.Method.POST;

        Request<String> httpRequest = new StringRequest(method, url, null, null) {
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

        // 15-second timeout and zero retries, so a report is attempted once.
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                1.0F));
        httpRequest.setTag(tag);
        BroadcastHelper.getInstance(context).addToRequestQueue(httpRequest, tag);
    }

}
