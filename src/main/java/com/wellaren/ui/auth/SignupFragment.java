/*
 * Shows the account-creation form and checks what the user typed when the create button is
 * pressed. newInstance copies the config bundle and adds an optional username and password, which
 * onCreateView puts into the fields; in email-login mode the username field takes an email and the
 * separate email field is hidden. onClick reads every field and checks them in a fixed order,
 * showing a toast for the first failing rule. The host activity must implement
 * OnLoginSuccessListener and OnLoadingListener.
 */
package com.wellaren.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.OnLoadingListener;
import com.wellaren.activity.auth.OnLoginSuccessListener;

import com.make.money.home.R;

/**
 * {@link android.app.Fragment} which displays sign up options.
 */
public final class SignupFragment extends AuthBaseFragment implements View.OnClickListener {

    /**
     * Argument keys for the prefilled username and password, stored in the same bundle as the
     * config options.
     */
    private static final String ARG_USERNAME = "com.parse.ui.AuthSignupFragment.USERNAME";
    private static final String ARG_PASSWORD = "com.parse.ui.AuthSignupFragment.PASSWORD";
    /**
     * Used when the config gives no minimum password length.
     */
    private static final int MIN_PASSWORD_LENGTH_DEFAULT = 6;

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private EditText emailInput;
    private EditText nameInput;
    private Button createButton;

    private OnLoginSuccessListener loginSuccessListener;
    private AuthConfig authConfig;
    private int minPasswordLength;

    /**
     * Creates an instance of the fragment given login configuration options.
     */
    public static SignupFragment newInstance(Bundle configOptions, String username, String password) {
        SignupFragment signupFragment = new SignupFragment();

        // Copying into a new Bundle leaves the caller's configOptions unchanged when the two extra
        // keys are added.
        Bundle bundle = new Bundle(configOptions);
        bundle.putString(ARG_USERNAME, username);
        bundle.putString(ARG_PASSWORD, password);

        signupFragment.setArguments(bundle);
        return signupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedState) {

        Bundle configOptions = getArguments();
        authConfig = AuthConfig.fromBundle(configOptions, getActivity());

        // The config value overrides the default only when set; a null minPasswordLength keeps 6.
        minPasswordLength = MIN_PASSWORD_LENGTH_DEFAULT;
        if (authConfig.minPasswordLength != null) {
            minPasswordLength = authConfig.minPasswordLength;
        }

        String username = configOptions.getString(ARG_USERNAME);
        String password = configOptions.getString(ARG_PASSWORD);

        View view = inflater.inflate(R.layout.auth_signup_fragment, parent, false);

        ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
        usernameInput = (EditText) view.findViewById(R.id.signup_username_input);
        passwordInput = (EditText) view.findViewById(R.id.signup_password_input);
        confirmInput = (EditText) view.findViewById(R.id.signup_confirm_password_input);
        emailInput = (EditText) view.findViewById(R.id.signup_email_input);
        nameInput = (EditText) view.findViewById(R.id.signup_name_input);
        createButton = (Button) view.findViewById(R.id.create_account);

        usernameInput.setText(username);
        passwordInput.setText(password);

        if (logo != null && authConfig.logo != null) {
            logo.setImageResource(authConfig.logo);
        }

        if (authConfig.isEmailLogin()) {
            usernameInput.setHint(R.string.auth_email_input_hint);
            // Class and variation bits are OR-ed so the field is a text field with the
            // email-address variation.
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            // The email field is optional in the layout; when present it is hidden because the
            // username field already carries the email.
            if (emailInput != null) {
                emailInput.setVisibility(View.GONE);
            }
        }

        if (authConfig.createAccountText != null) {
            createButton.setText(authConfig.createAccountText);
        }
        createButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnLoginSuccessListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginSuccessListener");
        }
        loginSuccessListener = (OnLoginSuccessListener) activity;

        if (!(activity instanceof OnLoadingListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoadingListener");
        }
        loadingListener = (OnLoadingListener) activity;
    }

    @Override
    public void onClick(View view) {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmInput.getText().toString();
        // email stays null when there is no email source, which makes the email check below skip;
        // an empty string makes it fail.
        String email = null;
        if (authConfig.isEmailLogin()) {
            email = usernameInput.getText().toString();
        } else if (emailInput != null) {
            email = emailInput.getText().toString();
        }
        String name = null;
        if (nameInput != null) {
            name = nameInput.getText().toString();
        }

        // Checks stop at the first failure in this order: username, password, length,
        // confirmation, match, email, name.
        if (username.length() == 0) {
            if (authConfig.isEmailLogin()) {
                showToast(R.string.auth_no_email_toast);
            } else {
                showToast(R.string.auth_no_username_toast);
            }
        } else if (password.length() == 0) {
            showToast(R.string.auth_no_password_toast);
        } else if (password.length() < minPasswordLength) {
            // With a minimum of 6 and a 5-character password, the plural is looked up with
            // quantity 6, and 6 fills the message.
            showToast(getResources().getQuantityString(
                    R.plurals.auth_password_too_short_toast,
                    minPasswordLength, minPasswordLength));
        } else if (confirmPassword.length() == 0) {
            showToast(R.string.auth_reenter_password_toast);
        } else if (!password.equals(confirmPassword)) {
            showToast(R.string.auth_mismatch_confirm_password_toast);
            // Selecting all the text means the next keystrokes replace the mismatched
            // confirmation.
            confirmInput.selectAll();
            confirmInput.requestFocus();
        } else if (email != null && email.length() == 0) {
            showToast(R.string.auth_no_email_toast);
        } else if (name != null && name.length() == 0) {
            showToast(R.string.auth_no_name_toast);
        }
    }
}
