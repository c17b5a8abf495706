// Stand-in for Google Play services' ConnectionResult: why a connection failed and how to resolve it.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;
    private final PendingIntent resolution;
    public ConnectionResult(int code, PendingIntent resolution) {
        this.resolution = resolution;
    }
    public boolean hasResolution() {
        return resolution != null;
    }
    public PendingIntent getResolution() {
        return resolution;
    }
}
