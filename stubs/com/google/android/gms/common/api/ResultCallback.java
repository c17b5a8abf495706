// Stand-in for Google Play services' ResultCallback (non-generic): receives a Result.
package com.google.android.gms.common.api;

public interface ResultCallback {
    void onResult(Result result);
}
