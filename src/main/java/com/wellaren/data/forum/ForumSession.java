/*
 * Holds one forum module's state, which the account store fills as calls succeed. Its fixed id and
 * URL come from the constructor, while the configuration, profile and token are set later. The
 * flag methods read the configuration.
 */
package com.wellaren.data.forum;

/**
 * One forum module's session: its configuration, the signed-in profile and the server session.
 */
public final class ForumSession {
	public final long moduleId;
	public final String url;
	public ForumInfo forumInfo;
	public ForumProfile profile;
	public String sessionToken;

	public ForumSession(long moduleId, String url) {
		this.moduleId = moduleId;
		this.url = url;
	}

	/**
	 * Signed in means a profile is held; the session token is not consulted.
	 */
	public boolean isSignedIn() {
		return profile != null;
	}

	public boolean isGuestSearchEnabled() {
		// Each flag method is false until forumInfo is loaded, and true only for the exact string
		// "1".
		return forumInfo != null && "1".equals(forumInfo.guestSearchEnabled);
	}

	public boolean isPeopleDisabled() {
		return forumInfo != null && "1".equals(forumInfo.peopleDisabled);
	}

	public boolean isMessageSupported() {
		return forumInfo != null && "1".equals(forumInfo.messagesEnabled);
	}

	public boolean isConversationSupported() {
		return forumInfo != null && "1".equals(forumInfo.conversationsEnabled);
	}
}
