/*
 * Reads the sign-in screens' options from a Bundle into one object. Boxed fields stay null when
 * their key is absent, so callers can tell an unset option from false or zero. Texts pass through
 * text(), which resolves resource ids against the given Context.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * The sign-in screens' options, read from a Bundle under the keys below. A text may be given as
 * a CharSequence or as a string resource id.
 */
public final class AuthConfig {
	public static final String LOGO = "AuthConfig.LOGO";
	public static final String LOGIN_ENABLED = "AuthConfig.LOGIN_ENABLED";
	public static final String EMAIL_LOGIN = "AuthConfig.EMAIL_LOGIN";
	public static final String LOGIN_TEXT = "AuthConfig.LOGIN_TEXT";
	public static final String SIGNUP_TEXT = "AuthConfig.SIGNUP_TEXT";
	public static final String LOGIN_HELP_TEXT = "AuthConfig.LOGIN_HELP_TEXT";
	public static final String MIN_PASSWORD_LENGTH = "AuthConfig.MIN_PASSWORD_LENGTH";
	public static final String CREATE_ACCOUNT_TEXT = "AuthConfig.CREATE_ACCOUNT_TEXT";
	public static final String FACEBOOK_ENABLED = "AuthConfig.FACEBOOK_ENABLED";
	public static final String FACEBOOK_TEXT = "AuthConfig.FACEBOOK_TEXT";
	public static final String TWITTER_ENABLED = "AuthConfig.TWITTER_ENABLED";
	public static final String TWITTER_TEXT = "AuthConfig.TWITTER_TEXT";
	public static final String GOOGLE_ENABLED = "AuthConfig.GOOGLE_ENABLED";
	public static final String GOOGLE_TEXT = "AuthConfig.GOOGLE_TEXT";

	/**
	 * Null means the LOGO key was absent from the Bundle.
	 */
	public Integer logo;
	public Boolean loginEnabled;
	private boolean emailLogin;
	public CharSequence loginText;
	public CharSequence signupText;
	public CharSequence loginHelpText;
	public Integer minPasswordLength;
	public CharSequence createAccountText;
	public Boolean facebookEnabled;
	public CharSequence facebookText;
	public Boolean twitterEnabled;
	public CharSequence twitterText;
	public Boolean googleEnabled;
	public CharSequence googleText;

	public static AuthConfig fromBundle(Bundle bundle, Context context) {
		AuthConfig config = new AuthConfig();
		// A null bundle leaves every boxed field null and emailLogin false.
		if (bundle == null) {
			return config;
		}
		// The cast throws ClassCastException when the key holds a value of another type.
		config.logo = (Integer) bundle.get(LOGO);
		config.loginEnabled = (Boolean) bundle.get(LOGIN_ENABLED);
		// getBoolean gives false when EMAIL_LOGIN is absent, so this option has no unset state.
		config.emailLogin = bundle.getBoolean(EMAIL_LOGIN);
		config.loginText = text(bundle, LOGIN_TEXT, context);
		config.signupText = text(bundle, SIGNUP_TEXT, context);
		config.loginHelpText = text(bundle, LOGIN_HELP_TEXT, context);
		config.minPasswordLength = (Integer) bundle.get(MIN_PASSWORD_LENGTH);
		config.createAccountText = text(bundle, CREATE_ACCOUNT_TEXT, context);
		config.facebookEnabled = (Boolean) bundle.get(FACEBOOK_ENABLED);
		config.facebookText = text(bundle, FACEBOOK_TEXT, context);
		config.twitterEnabled = (Boolean) bundle.get(TWITTER_ENABLED);
		config.twitterText = text(bundle, TWITTER_TEXT, context);
		config.googleEnabled = (Boolean) bundle.get(GOOGLE_ENABLED);
		config.googleText = text(bundle, GOOGLE_TEXT, context);
		return config;
	}

	private static CharSequence text(Bundle bundle, String key, Context context) {
		Object value = bundle.get(key);
		// An Integer such as a string resource id is resolved through context.getText, a
		// CharSequence is returned as given, and an absent key gives null. Any other type makes
		// the cast throw.
		return value instanceof Integer ? context.getText((Integer) value) : (CharSequence) value;
	}

	public boolean isEmailLogin() {
		return emailLogin;
	}

	public void setEmailLogin(boolean emailLogin) {
		this.emailLogin = emailLogin;
	}

	/**
	 * Autoboxes the value, so loginEnabled is non-null after this call.
	 */
	public void setLoginEnabled(boolean loginEnabled) {
		this.loginEnabled = loginEnabled;
	}
}
