/*
 * Supplies Volley retry policies with a 60,000 ms (60-second) initial timeout.
 */
package com.cylatix.util;

import com.android.volley.DefaultRetryPolicy;

public class VolleyTimeout {
    private static int TIMEOUT_MS = 60000;

    /**
     * Creates a new policy on each call, keeping Volley's default retry count and backoff
     * multiplier.
     */
    public static DefaultRetryPolicy recuperarTimeout(){
        return new DefaultRetryPolicy(TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
