/*
 * Hosts LoginFragment, built from the intent's AuthConfig extras, and swaps in SignupFragment on
 * request with a back-stack entry. It shows a modal ProgressDialog from onLoadingStart to
 * onLoadingFinish. It posts each activity result to the default EventBus as an AuthStatusEvent.
 */
package com.wellaren.activity.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.make.money.home.R;
import com.wellaren.model.AuthStatusEvent;
import com.wellaren.ui.auth.LoginFragment;
import com.wellaren.ui.auth.LoginHelpFragment;
import com.wellaren.ui.auth.SignupFragment;

import de.greenrobot.event.EventBus;

/**
 * Hosts the sign-in screens with the AuthConfig options of its intent.
 */
public final class AuthActivity extends Activity implements LoginFragment.LoginListener, OnLoginSuccessListener,
		OnLoadingListener, LoginHelpFragment.LoginHelpListener {
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login fragment is added only on first creation, so a recreated activity keeps the
		// restored one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(android.R.id.content, LoginFragment.newInstance(options())).commit();
		}
	}

	private Bundle options() {
		// An intent without extras gives an empty Bundle, so the fragments always get non-null
		// options.
		return getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
	}

	@Override
	public void onSignupRequested() {
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, SignupFragment.newInstance(options(), null, null))
				.addToBackStack(null).commit();
	}

	@Override
	public void onLogin(String username, String password) {
	}

	@Override
	public void onHelpComplete() {
		// Pops the last back-stack entry, such as the help screen put over the login one.
		getFragmentManager().popBackStack();
	}

	@Override
	public void onLoadingStart() {
		// The last argument makes the dialog indeterminate; the reference is kept so
		// onLoadingFinish can dismiss it.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true);
	}

	@Override
	public void onLoadingFinish() {
		// The null check makes a finish without a start, or a second finish, do nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EventBus.getDefault().post(new AuthStatusEvent(requestCode, resultCode));
	}
}
