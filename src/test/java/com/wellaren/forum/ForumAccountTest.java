/*
 * Drives MainActivity's account card under Robolectric: the guest view, sign-in, the search and
 * profile launches it unlocks, sign-out behind a confirm dialog, refresh from stored credentials,
 * and the sign-up row. Every test starts MainActivity afresh and settles it, so loading and posted
 * results have landed before the visible texts are compared. Sign-in is played out by hand: the
 * started intent builds the sign-in activity, which is filled in and submitted, and its result
 * code is fed back to MainActivity.
 */
package com.wellaren.forum;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.SearchView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.make.money.home.R;
import com.wellaren.AppTestBase;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.data.forum.ForumSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForumAccountTest extends AppTestBase {

	/**
	 * setup() runs the whole start-up; settling lets rows built after loading appear.
	 */
	private MainActivity start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Signs in through ForumSignInActivity, as the Sign in row does, and comes back to the account. */
	private void signIn(MainActivity main, String userName, String password) throws Exception {
		tap(main, "Sign in");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ForumSignInActivity.class.getName(), started.intent.getComponent().getClassName());
		// The Sign in row must start the sign-in screen for a result with request code 3; the
		// result is later handed back under that same request.
		assertEquals(3, started.requestCode);
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
		((android.widget.EditText) signIn.findViewById(R.id.sign_in_user_name)).setText(userName);
		((android.widget.EditText) signIn.findViewById(R.id.sign_in_password)).setText(password);
		signIn.findViewById(R.id.sign_in_submit).performClick();
		// Submitting must finish the sign-in screen at once, even with a wrong password, which
		// wrongPasswordLeavesGuestCard relies on.
		assertTrue(signIn.isFinishing());
		// Robolectric doesn't pass results between separately built activities, so the result is
		// handed over here: the started intent names the request and no data intent is sent.
		shadowOf(main).receiveResult(started.intent, shadowOf(signIn).getResultCode(), null);
		settle();
	}

	private static boolean searchVisible(MainActivity main) {
		Menu menu = shadowOf(main).getOptionsMenu();
		return menu.findItem(R.id.menu_search).isVisible();
	}

	@Test
	public void guestSeesAccountAndForumCards() throws Exception {
		MainActivity main = start();
		// texts keeps only shown, non-empty TextViews in tree order, so this pins both the guest
		// rows and their order.
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up", "Forum", "People", "Statistics"), texts(main));
		assertFalse(searchVisible(main));
		SimpleDraweeView avatar = (SimpleDraweeView) main.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
		assertEquals(R.drawable.default_avatar_light, avatar.getController().imageRequest.resId);
		assertEquals(android.view.View.GONE, main.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void darkSettingGivesDarkTitles() throws Exception {
		// Set before start, since the dark title colour is expected on cards built afterwards; the
		// field is public and mutable.
		app.metadataManager.metadata.PrimaryBgColor = "DARK";
		MainActivity main = start();
		android.widget.TextView title = (android.widget.TextView) main.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
		assertEquals(main.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
	}

	@Test
	public void signInShowsMemberCardAndSearch() throws Exception {
		MainActivity main = start();
		signIn(main, "alice", "secret1");
		// Once signed in, the member name and member rows replace the Account title and the Sign
		// in and Sign up rows, while the forum card stays the same.
		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out", "Forum", "People", "Statistics"), texts(main));
		SimpleDraweeView avatar = (SimpleDraweeView) main.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
		assertEquals("http://127.0.0.1:8765/forum/avatar.png", avatar.getController().imageRequest.uri.toString());
		assertTrue(searchVisible(main));

		SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
		// Passing true submits the query, which must start ForumSearchActivity with the forum
		// module id and the query as extras.
		search.setQuery("welcome", true);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("welcome", intent.getStringExtra("ARG_SEARCH_QUERY"));

		tap(main, "Profile");
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ForumProfileActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
		assertEquals("1", intent.getStringExtra("ARG_USER_ID"));
	}

	@Test
	public void wrongPasswordLeavesGuestCard() throws Exception {
		MainActivity main = start();
		signIn(main, "alice", "wrong");
		// Index 1 is the row under the card title, so a refused sign-in leaves Sign in there.
		assertEquals("Sign in", texts(main).get(1));
		assertFalse(searchVisible(main));
	}

	@Test
	public void signOutAsksThenClearsEverything() throws Exception {
		MainActivity main = start();
		signIn(main, "alice", "secret1");
		ForumSession session = app.forumAccountStore.getSession(1);
		String memberToken = session.sessionToken;

		tap(main, "Sign out");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels, so the member card must still show after settling.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("alice", texts(main).get(0));

		tap(main, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Sign in", texts(main).get(1));
		assertNull(app.forumCredentialStore.getUserName(session));
		assertNull(app.forumCredentialStore.getPassword(session));
		// Confirming clears the stored user name and password and changes the token on the same
		// session object, so sign-out updates the session in place.
		assertFalse(memberToken.equals(session.sessionToken));

		// A new start is a guest too.
		MainActivity again = start();
		assertEquals("Account", texts(again).get(0));
	}

	@Test
	public void refreshLoadsTheStoredAccount() throws Exception {
		MainActivity main = start();
		ForumSession session = app.forumAccountStore.getSession(1);
		app.forumCredentialStore.setUserName(session, "bob");
		// Credentials written straight into the store, with no sign-in, are picked up by the
		// refresh; the test expects the stored name on top but still the default avatar.
		app.forumCredentialStore.setPassword(session, "hunter22");
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals("bob", texts(main).get(0));
		SimpleDraweeView avatar = (SimpleDraweeView) main.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
		assertEquals(R.drawable.default_avatar_light, avatar.getController().imageRequest.resId);
	}

	@Test
	public void signUpRowAsksForResult7() throws Exception {
		MainActivity main = start();
		tap(main, "Sign up");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ForumSignUpActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(7, started.requestCode);
		assertEquals(1L, started.intent.getLongExtra("ARG_MODULE_ID", 0));
	}
}
