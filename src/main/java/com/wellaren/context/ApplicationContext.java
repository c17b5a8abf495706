/*
 * Builds the app's shared objects once, in onCreate, and exposes them as public fields for the
 * screens. Other screens reach them by casting getApplication(). startActivity adds
 * FLAG_ACTIVITY_NEW_TASK to every intent started from this context.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.manager.AuthSession;
import com.wellaren.manager.ForumAccountStore;
import com.wellaren.manager.ForumCredentialStore;
import com.wellaren.manager.MetadataManager;
import com.wellaren.service.LoginService;

import java.util.HashMap;
import java.util.Map;

public final class ApplicationContext extends Application {
	public MetadataManager metadataManager;
	public AuthSession authSession;
	public ForumAccountStore forumAccountStore;
	public ForumCredentialStore forumCredentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		metadataManager = new MetadataManager(this);
		// MetadataManager is built first, because the auth session and the forum URL map both read
		// its metadata.
		authSession = new AuthSession(new LoginService(metadataManager.metadata.AuthServiceUrl));
		Map<Long, String> forumUrls = new HashMap<Long, String>();
		// Maps each module id to its URL; if two modules share an id, the later one wins.
		for (MetadataManager.ForumModule module : metadataManager.metadata.ForumModules) {
			forumUrls.put(module.id, module.url);
		}
		forumAccountStore = new ForumAccountStore(forumUrls);
		forumCredentialStore = new ForumCredentialStore(this);
	}

	/**
	 * The screens start activities from this context, which has no task of its own.
	 */
	@Override
	public void startActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
	}
}
