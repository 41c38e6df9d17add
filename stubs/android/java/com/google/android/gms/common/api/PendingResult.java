/*
 * Stand-in for Google Play services' PendingResult (device services): the stand-in's results are known
 * at once, so the callback is handed the result when it is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
