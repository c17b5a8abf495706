/*
 * Exercises AuthActivity and its sign-in fragments under Robolectric: which login buttons the
 * AuthConfig extras enable, Google sign-in through an account on the shadow AccountManager, the
 * account picker path, the order of the signup checks, and the login help flow. Starts and actions
 * with background work are followed by settle, so posted results land before the assertions.
 */
package com.wellaren.ui.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.make.money.home.R;
import com.wellaren.AppTestBase;
import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.manager.AuthSession;
import com.wellaren.service.LoginService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthTest extends AppTestBase {

	private AuthActivity start(Intent intent) throws Exception {
		AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	private AuthActivity startWithGoogle() throws Exception {
		return start(new Intent(app, AuthActivity.class).putExtra(AuthConfig.GOOGLE_ENABLED, true));
	}

	private void addGoogleAccount(String name) {
		// The GoogleAuthUtil stub issues a token only for accounts of this type on the shadow
		// AccountManager.
		shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void loginScreenShowsOnlyEnabledButtons() throws Exception {
		AuthActivity activity = start(new Intent(app, AuthActivity.class)
				.putExtra(AuthConfig.TWITTER_ENABLED, true)
				.putExtra(AuthConfig.GOOGLE_ENABLED, true)
				.putExtra(AuthConfig.GOOGLE_TEXT, "Google"));
		assertEquals(Arrays.asList("Log in with Twitter", "Google"), texts(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.app_logo).getVisibility());
	}

	@Test
	public void googleSignInKeepsTheServiceToken() throws Exception {
		addGoogleAccount("alice@example.com");
		AuthActivity activity = startWithGoogle();
		tap(activity, "Sign in with Google");
		settle();
		assertTrue(ShadowToast.showedToast("SUCCESS"));
		assertNotNull(app.authSession.token);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void googleSignInFailsWhenTheServiceCannotBeReached() throws Exception {
		addGoogleAccount("alice@example.com");
		// A LoginService at another address makes the login call fail; the test expects a "failed"
		// toast, no token, and the screen left open.
		app.authSession = new AuthSession(new LoginService("http://127.0.0.1:9/auth"));
		AuthActivity activity = startWithGoogle();
		tap(activity, "Sign in with Google");
		settle();
		assertEquals("failed", ShadowToast.getTextOfLatestToast());
		assertNull(app.authSession.token);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withoutAccountThePickerResultReconnects() throws Exception {
		AuthActivity activity = startWithGoogle();
		tap(activity, "Sign in with Google");
		settle();
		// With no Google account, the tap starts an account picker for a result instead of asking
		// for a token.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(picker);
		assertNull(app.authSession.token);

		addGoogleAccount("bob@example.com");
		// The account is added before RESULT_OK comes back, so the retry after the picker finds
		// it; no data intent is needed.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
		settle();
		assertTrue(ShadowToast.showedToast("SUCCESS"));
		assertNotNull(app.authSession.token);
	}

	@Test
	public void signupChecksShowOnlyTheFirstProblem() throws Exception {
		AuthActivity activity = startWithGoogle();
		activity.onSignupRequested();
		settle();
		View create = activity.findViewById(R.id.create_account);
		// Each step types one field, given as an id name and a text split at the colon, then
		// submits. Only the first failing check is toasted, so the steps pin the order of the
		// checks. For example, "abc" has 3 characters and fails the length check, while "abcdef"
		// has 6 and passes it.
		String[][] steps = {
				{null, "Please enter your user name."},
				{"signup_username_input:joe", "Please enter your password."},
				{"signup_password_input:abc", "Your password must be at least 6 characters long."},
				{"signup_password_input:abcdef", "Please re-enter your password."},
				{"signup_confirm_password_input:abcdeg", "The passwords do not match."},
				{"signup_confirm_password_input:abcdef", "Please enter your email."},
				{"signup_email_input:joe@example.com", "Please enter your name."},
		};
		for (String[] step : steps) {
			if (step[0] != null) {
				String[] field = step[0].split(":");
				type(activity, activity.getResources().getIdentifier(field[0], "id", activity.getPackageName()), field[1]);
			}
			create.performClick();
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
			if (step[1].startsWith("The passwords")) {
				assertTrue(activity.findViewById(R.id.signup_confirm_password_input).hasFocus());
			}
		}
		// With every field valid, no further toast is shown; the count is compared because the
		// latest toast text still holds the previous message.
		int toasts = ShadowToast.shownToastCount();
		type(activity, R.id.signup_name_input, "Joe");
		create.performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void emailLoginSignupAsksForTheEmail() throws Exception {
		AuthActivity activity = start(new Intent(app, AuthActivity.class).putExtra(AuthConfig.EMAIL_LOGIN, true));
		activity.onSignupRequested();
		settle();
		// With EMAIL_LOGIN the signup email field is hidden, yet an empty submit is expected to
		// ask for the email first.
		assertEquals(View.GONE, activity.findViewById(R.id.signup_email_input).getVisibility());
		activity.findViewById(R.id.create_account).performClick();
		assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginHelpSendsMailThenGoesBack() throws Exception {
		AuthActivity activity = startWithGoogle();
		// Replacing the content and adding it to the back stack lets the later Back to sign in
		// step return to the login screen.
		activity.getFragmentManager().beginTransaction()
				.replace(android.R.id.content, LoginHelpFragment.newInstance(activity.getIntent().getExtras()))
				.addToBackStack(null).commit();
		settle();
		View submit = activity.findViewById(R.id.login_help_submit);
		submit.performClick();
		assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.login_help_email_input, "nobody@example.com");
		submit.performClick();
		settle();
		// An email the service doesn't know is expected to toast the reply's status and leave the
		// form in place.
		assertEquals("UNKNOWN_EMAIL", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_help_email_input).getVisibility());

		type(activity, R.id.login_help_email_input, "alice@example.com");
		submit.performClick();
		settle();
		assertEquals(Arrays.asList("We have sent you an email with instructions to sign in.", "Back to sign in"), texts(activity));
		// The same submit view now reads Back to sign in; clicking it must return to the login
		// screen with its Google button.
		submit.performClick();
		settle();
		assertNotNull(activity.findViewById(R.id.google_login));
	}
}
