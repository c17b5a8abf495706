// Stand-in for Google Play services' ConnectionResult: why a connection failed and how to resolve it.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
    private final PendingIntent resolution;
    public ConnectionResult(PendingIntent resolution) {
        this.resolution = resolution;
    }
    public boolean hasResolution() {
        return resolution != null;
    }
    public PendingIntent getResolution() {
        return resolution;
    }
}
