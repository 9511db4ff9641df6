/*
 * Lazily creates and keeps the app's single Volley queue; every network request goes through
 * addToRequestQueue.
 */
package it.wiz.camst.app.Engine;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app, created on first use.
 */
public class Singleton {

    private static Singleton instance;
    private final RequestQueue requestQueue;

    private Singleton(Context context) {
        // Built on the application context, so the queue never holds on to an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that two threads calling at once cannot create two queues.
     */
    public static synchronized Singleton getInstance(Context context) {
        if (instance == null) instance = new Singleton(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
