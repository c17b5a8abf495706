/*
 * Counts held as boxed Longs, so one never set stays null, not zero.
 */
package com.wellaren.model.forum;

public final class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
