/*
 * Holds a single started Volley queue with no response cache, sending over HttpURLConnection
 * through HurlStack. Callers tag requests when adding them and cancel them by the same tag. The
 * instance keeps only the application context, never an activity.
 */
package com.zallavan.chattyradio.helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The app's one Volley request queue. Every request is added here under a tag, and every cancel
 * by tag goes through the same queue.
 */
public class BroadcastHelper {

    private static BroadcastHelper instance;
    private final Context context;
    private final RequestQueue requestQueue;

    private BroadcastHelper(Context context) {
        this.context = context;
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        // The queue is started at creation, so added requests are dispatched without any further
        // call.
        requestQueue.start();
    }

    /**
     * One queue per application; a new application (a new process, or a new test run) gets its
     * own.
     */
    public static synchronized BroadcastHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            // The replaced queue is stopped so its dispatcher threads end rather than run
            // alongside the new one.
            if (instance != null) instance.requestQueue.stop();
            instance = new BroadcastHelper(app);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }

    public void cancelAll(String tag) {
        // Cancels every pending request whose tag equals this one. Volley rejects a null tag here
        // with IllegalArgumentException.
        requestQueue.cancelAll(tag);
    }
}
