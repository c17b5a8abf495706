package com.wellaren.manager;

import com.wellaren.data.forum.ForumInfo;
import com.wellaren.data.forum.ForumProfile;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.HttpJson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one session for each forum module and talks to the forum servers. userName and password
 * are the credentials that the next login uses.
 */
public final class ForumAccountStore {
	private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();
	private final Map<Long, String> urls;
	public volatile String userName;
	public volatile String password;

	public ForumAccountStore(Map<Long, String> urls) {
		this.urls = urls;
	}

	public synchronized ForumSession getSession(long moduleId) {
		ForumSession session = sessions.get(moduleId);
		if (session == null) {
			session = new ForumSession(moduleId, urls.get(moduleId));
			sessions.put(moduleId, session);
		}
		return session;
	}

	public boolean hasCredentials() {
		return userName != null;
	}

	public void setCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void loadForumInfo(long moduleId) throws IOException {
		ForumSession session = getSession(moduleId);
		session.forumInfo = HttpJson.call(session.url + "/config", null, ForumInfo.class);
	}

	/**
	 * Logs in with the held credentials and fails when the forum refuses them.
	 */
	public void loadProfile(long moduleId) throws IOException {
		ResultWrapper<ForumProfile> result = login(moduleId);
		if (!result.success) {
			throw new IOException(result.message);
		}
	}

	/**
	 * Logs in with the held credentials, as a guest when there are none. The session takes the
	 * answer's token and profile, both null when the forum refuses.
	 */
	public ResultWrapper<ForumProfile> login(long moduleId) throws IOException {
		ForumSession session = getSession(moduleId);
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", userName);
		body.put("password", password);
		LoginResult result = HttpJson.call(session.url + "/login", body, LoginResult.class);
		session.sessionToken = result.success ? result.sessionToken : null;
		session.profile = result.success ? result.profile : null;
		ResultWrapper<ForumProfile> wrapper = new ResultWrapper<ForumProfile>();
		wrapper.success = result.success;
		wrapper.data = result.profile;
		wrapper.message = result.message;
		return wrapper;
	}

	public ResultWrapper<ForumStatistics> getStatistics(long moduleId) throws IOException {
		ForumSession session = getSession(moduleId);
		String token = session.sessionToken == null ? "" : URLEncoder.encode(session.sessionToken, "UTF-8");
		return HttpJson.call(session.url + "/statistics?token=" + token, null, StatisticsResult.class);
	}

	/**
	 * Closes the module's server session and returns whether the forum closed one.
	 */
	public boolean signOut(long moduleId) {
		ForumSession session = getSession(moduleId);
		try {
			ResultWrapper<?> result = HttpJson.call(session.url + "/logout",
					Collections.singletonMap("sessionToken", session.sessionToken), ResultWrapper.class);
			return result.success;
		} catch (IOException ex) {
			return false;
		} finally {
			session.sessionToken = null;
		}
	}

	public static class ResultWrapper<T> {
		public boolean success;
		public T data;
		public String message;
	}

	private static final class StatisticsResult extends ResultWrapper<ForumStatistics> {
	}

	private static final class LoginResult {
		boolean success;
		String message;
		String sessionToken;
		ForumProfile profile;
	}
}
