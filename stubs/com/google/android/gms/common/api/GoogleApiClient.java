// Stand-in for Google Play services' GoogleApiClient: connects to the device's Google account.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;

/**
 * Connects by taking the first "com.google" account from AccountManager instead of reaching Google
 * Play services; with no such account it posts a failure whose resolution opens the system account
 * chooser.
 */
public class GoogleApiClient {
    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Account account;
    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }
    public void connect() {
        Account[] accounts = AccountManager.get(builder.context).getAccountsByType("com.google");
        if (accounts.length > 0) {
            Account connected = accounts[0];
            account = connected;
            handler.post(() -> {
                if (account == connected) {
                    for (ConnectionCallbacks cb : builder.callbacks) {
                        cb.onConnected(null);
                    }
                }
            });
        } else {
            PendingIntent pendingIntent = PendingIntent.getActivity(builder.context, 0,
                    AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null),
                    PendingIntent.FLAG_IMMUTABLE);
            ConnectionResult result = new ConnectionResult(pendingIntent);
            handler.post(() -> {
                for (OnConnectionFailedListener listener : builder.failedListeners) {
                    listener.onConnectionFailed(result);
                }
            });
        }
    }
    public boolean isConnected() {
        return account != null;
    }
    public void reconnect() {
        disconnect();
        connect();
    }
    public void disconnect() {
        account = null;
    }
    public Account getConnectedAccount() {
        return account;
    }
    public interface ConnectionCallbacks {
        void onConnected(Bundle hint);
        void onConnectionSuspended(int cause);
    }
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        public Builder(Context context) {
            this.context = context;
        }
        public Builder addConnectionCallbacks(ConnectionCallbacks cb) {
            callbacks.add(cb);
            return this;
        }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }
        /**
         * The API name is ignored here, unlike the library's builder, which records each added
         * API.
         */
        public Builder addApi(String api) {
            return this;
        }
        public Builder addScope(String scope) {
            return this;
        }
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
