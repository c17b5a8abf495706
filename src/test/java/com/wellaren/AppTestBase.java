package com.wellaren;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers afresh for each test and lets the app's background work finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ApplicationContext app;

	@Before
	public void startServers() {
		StandInServer.start();
		StandInServer.reset();
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper while background work finishes; the start command uses it too. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts of the screen, in order. */
	protected static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.findViewById(android.R.id.content), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** Clicks the row or button that shows text. */
	protected static void tap(Activity activity, String text) {
		View view = find(activity.findViewById(android.R.id.content), text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The visible text view under view that shows text, in any case; the start command uses it too. */
	public static View find(View view, String text) {
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
