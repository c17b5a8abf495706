package com.wellaren.data.forum;

/**
 * A forum's configuration. Every flag is "1" for yes.
 */
public final class ForumInfo {
	public String signUpAllowed;
	public String guestPeopleAllowed;
	public String guestSearchEnabled;
	public String messagesEnabled;
	public String conversationsEnabled;
	public String peopleDisabled;
}
