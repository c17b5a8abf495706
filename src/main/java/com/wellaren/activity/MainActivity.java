/*
 * Shows AccountFragment for the first forum module listed in the app's metadata, passing that
 * module's id as ARG_MODULE_ID. It shows the fragment again after onSignedOut, and after a result
 * for request code 3 or 7.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.AccountFragment;

/**
 * The launcher: the account screen of the settings' forum module.
 */
public final class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on first creation; after recreation the fragment manager
		// already holds it.
		if (savedInstanceState == null) {
			showAccount();
		}
	}

	private void showAccount() {
		Bundle arguments = new Bundle();
		// ForumModules.get(0) needs at least one forum module in the metadata, or it throws.
		arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).metadataManager.metadata.ForumModules.get(0).id);
		AccountFragment fragment = new AccountFragment();
		fragment.setArguments(arguments);
		// commitAllowingStateLoss lets the replace go through even when the activity's state has
		// already been saved.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
	}

	public void onSignedOut() {
		showAccount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: back from signing in, 7: back from signing up.
		if (requestCode == 3 || requestCode == 7) {
			showAccount();
		}
	}
}
