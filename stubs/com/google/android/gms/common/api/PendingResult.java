// Stand-in for Google Play services' PendingResult: delivers a Result to a callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult {
    private final Result result;
    public PendingResult(Result result) {
        this.result = result;
    }
    public void setResultCallback(ResultCallback cb) {
        new Handler(Looper.getMainLooper()).post(() -> cb.onResult(result));
    }
}
