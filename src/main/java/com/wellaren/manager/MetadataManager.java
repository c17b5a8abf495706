/*
 * Reads settings.json from the app's assets once, in the constructor, and maps it with Gson onto
 * public, mutable fields whose names must match the JSON keys exactly, case included.
 */
package com.wellaren.manager;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Loads the app's settings from assets/settings.json.
 */
public final class MetadataManager {
	public final Metadata metadata;

	public MetadataManager(Context context) {
		try (Reader reader = new InputStreamReader(context.getAssets().open("settings.json"), StandardCharsets.UTF_8)) {
			metadata = new Gson().fromJson(reader, Metadata.class);
		} catch (IOException ex) {
			// A read failure becomes an unchecked IllegalStateException, so building the manager
			// fails instead of leaving metadata unset.
			throw new IllegalStateException("settings.json can't be read", ex);
		}
	}

	public static final class Metadata {
		/** "DARK" for the dark layouts, anything else for the light ones. */
		public String PrimaryBgColor;
		public String ActionBarBgColor;
		public String AuthServiceUrl;
		public List<ForumModule> ForumModules;
	}

	public static final class ForumModule {
		public long id;
		public String url;
	}
}
