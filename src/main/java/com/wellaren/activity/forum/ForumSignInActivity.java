/*
 * Lays out forum_sign_in and, on submit, stores the typed user name and password for the module in
 * ARG_MODULE_ID. The values go both to the per-module preferences and to the account store's held
 * credentials. It then finishes with RESULT_OK.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.make.money.home.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;

/**
 * Takes a user name and password for the forum module of ARG_MODULE_ID and keeps them for its
 * next login.
 */
public final class ForumSignInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		findViewById(R.id.sign_in_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = ((EditText) findViewById(R.id.sign_in_user_name)).getText().toString();
				String password = ((EditText) findViewById(R.id.sign_in_password)).getText().toString();
				ApplicationContext context = (ApplicationContext) getApplication();
				// A missing ARG_MODULE_ID gives module id 0.
				ForumSession session = context.forumAccountStore.getSession(getIntent().getLongExtra("ARG_MODULE_ID", 0));
				// The preferences keep the credentials per module, while setCredentials below sets
				// the ones that the account store holds.
				context.forumCredentialStore.setUserName(session, userName);
				context.forumCredentialStore.setPassword(session, password);
				context.forumAccountStore.setCredentials(userName, password);
				// The result is set before finish, so the screen that started this one receives
				// RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
