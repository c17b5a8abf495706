// Stand-in for Google+ API entry point: people and account of the connected Google account.
package com.google.android.gms.plus;

import android.accounts.Account;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

/**
 * loadVisible returns an empty result with no request, and getCurrentPerson builds a Person from
 * the connected account's name alone.
 */
public final class Plus {
    public static final String API = "plus";
    public static final String SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final PeopleApi PeopleApi = new PeopleApi();
    public static final AccountApi AccountApi = new AccountApi();
    public static final class LoadPeopleResult implements Result {
    }
    public static final class PeopleApi {
        public PendingResult loadVisible(GoogleApiClient client, String pageToken) {
            return new PendingResult(new LoadPeopleResult());
        }
        public Person getCurrentPerson(GoogleApiClient client) {
            Account account = client.getConnectedAccount();
            return account == null ? null : new Person(account.name);
        }
    }
    public static final class AccountApi {
        public String getAccountName(GoogleApiClient client) {
            Account account = client.getConnectedAccount();
            return account == null ? null : account.name;
        }
    }
}
