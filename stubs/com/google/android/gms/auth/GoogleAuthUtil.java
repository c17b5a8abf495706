// Stand-in for Google Play services' GoogleAuthUtil: issues tokens for the device's Google accounts.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import java.io.IOException;
import java.util.Arrays;

public final class GoogleAuthUtil {
    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (account == null || !Arrays.asList(accounts).contains(account)) {
            throw new GoogleAuthException("Unknown account: " + account);
        }
        // Built locally here; Play services fetches a real token from Google's servers.
        return "google:" + account.name + ":" + scope;
    }
}
