/*
 * Keeps one static request queue and the application context for the whole app. init must run
 * first: before it, requestQueue is null and both add methods throw NullPointerException. The two
 * add methods differ only in the retry policy they put on the request before queuing it.
 */
package com.garbevia.bestring.webservices;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the application context and the one Volley request queue every server call goes through.
 * BestRingApp starts it before any request is made.
 */
public class VolleyHelper {

    /**
     * How long a request may take before Volley gives up on it, and how long a blocking caller
     * waits for its future.
     */
    public static final int TIMEOUT_MS = 10000;

    private static Context context;
    private static RequestQueue requestQueue;

    private VolleyHelper() {
    }

    public static void init(Context context) {
        // Storing the application context instead of the one passed in means no activity is held
        // for the app's lifetime.
        VolleyHelper.context = context.getApplicationContext();
        // A new application replaces any earlier queue, so its dispatcher threads are stopped.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = Volley.newRequestQueue(VolleyHelper.context);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Queues the request; on a timeout Volley tries it again.
     */
    public static void addRequest(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Queues the request to be sent once only, for calls that must not reach the server twice
     * (payments, tab changes) and for calls a caller blocks on.
     */
    public static void addSingleTryRequest(Request<?> request) {
        // Zero retries means a timeout is reported once, after 10 seconds, and the backoff
        // multiplier then has no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        requestQueue.add(request);
    }
}
