// Stand-in for Google+ Person: the profile of a Google account.
package com.google.android.gms.plus.model.people;

public class Person {
    private final String accountName;
    public Person(String accountName) {
        this.accountName = accountName;
    }
    public String getDisplayName() {
        int at = accountName.indexOf('@');
        return at < 0 ? accountName : accountName.substring(0, at);
    }
    public String getImage() {
        return null;
    }
    public String getUrl() {
        return null;
    }
}
