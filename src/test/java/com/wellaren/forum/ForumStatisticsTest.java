/*
 * Opens ForumStatisticsActivity from the Statistics row of MainActivity and checks three outcomes:
 * figures listed with a value toasted on tap; an empty view with an expiry message when stored
 * credentials are refused; and an empty view with no toast when the module points elsewhere.
 */
package com.wellaren.forum;

import android.content.Intent;
import android.view.View;

import com.make.money.home.R;
import com.wellaren.AppTestBase;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.manager.ForumAccountStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ForumStatisticsTest extends AppTestBase {

	/** Opens the statistics screen from the Statistics row of the account screen. */
	private ForumStatisticsActivity openFromAccount() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		tap(main, "Statistics");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ForumStatisticsActivity.class.getName(), intent.getComponent().getClassName());
		ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		// Both activities are settled, the first so its rows exist to tap and the second so its
		// statistics have loaded.
		settle();
		return activity;
	}

	@Test
	public void showsTheForumsFiguresAndFullValueOnTap() throws Exception {
		ForumStatisticsActivity activity = openFromAccount();
		// Labels and their values alternate after the title; the figures are the ones the test
		// server is expected to report.
		assertEquals(Arrays.asList("Statistics", "Total threads", "4", "Total posts", "13", "Total members", "4",
				"Active members", "3", "Users online", "1", "Guests online", "1"), texts(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
		tap(activity, "Total posts");
		// Tapping a label's row toasts that row's value.
		assertEquals("13", ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		// Index 11 is the last label, so all twelve rows under the title must still be there after
		// a refresh.
		assertEquals("Guests online", texts(activity).get(11));
	}

	@Test
	public void refusedSessionShowsEmptyViewAndMessage() throws Exception {
		app.forumCredentialStore.setUserName(app.forumAccountStore.getSession(1), "alice");
		app.forumCredentialStore.setPassword(app.forumAccountStore.getSession(1), "wrong");
		ForumStatisticsActivity activity = openFromAccount();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableForumShowsEmptyViewWithoutToast() throws Exception {
		// Swapping the store before start changes module 1's address; the test then expects the
		// empty view and no toast at all, unlike the refused session.
		app.forumAccountStore = new ForumAccountStore(Collections.singletonMap(1L, "http://127.0.0.1:9/forum"));
		ForumStatisticsActivity activity = openFromAccount();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}
}
