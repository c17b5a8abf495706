/*
 * Stores a user name and a password for each forum module in one private SharedPreferences file.
 * The keys are made from the session's moduleId, so sessions with the same module share values.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumSession;

/**
 * Keeps each forum module's user name and password in SharedPreferences.
 */
public final class ForumCredentialStore {
	private final SharedPreferences preferences;

	public ForumCredentialStore(Context context) {
		// MODE_PRIVATE keeps the "forum_credentials" file readable only by this app.
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumSession session) {
		// For module 5 the key is "userName.5"; a value never stored gives null.
		return preferences.getString("userName." + session.moduleId, null);
	}

	public String getPassword(ForumSession session) {
		return preferences.getString("password." + session.moduleId, null);
	}

	public void setUserName(ForumSession session, String value) {
		// apply writes to disk in the background, but the new value is readable from the
		// preferences at once.
		preferences.edit().putString("userName." + session.moduleId, value).apply();
	}

	public void setPassword(ForumSession session, String value) {
		preferences.edit().putString("password." + session.moduleId, value).apply();
	}
}
