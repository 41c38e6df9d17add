package com.cylatix.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The one Volley request queue of the process, bound to the application context so that services
 * built with an activity or a service context share it.
 */
public class VolleySingleton {

    private static VolleySingleton instancia;

    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        File cache = new File(context.getCacheDir(), "volley");
        requestQueue = new RequestQueue(new DiskBasedCache(cache), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instancia == null) {
            instancia = new VolleySingleton(context.getApplicationContext());
        }
        return instancia;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
