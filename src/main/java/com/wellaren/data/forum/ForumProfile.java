/*
 * A forum user's name, id and avatar URL, as carried in a login answer.
 */
package com.wellaren.data.forum;

public final class ForumProfile {
	public String userName;
	public String userId;
	public String avatarUrl;
}
