package com.wellaren.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.OnLoadingListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.auth.LoginResponse;
import com.wellaren.service.LoginService;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ErrorReporter;

import com.make.money.home.R;

/**
 * {@link android.app.Fragment} which displays the login help form, where the user can enter his
 * or her email address.
 */
public final class LoginHelpFragment extends AuthBaseFragment implements View.OnClickListener {

    private TextView instructions;
    private EditText emailInput;
    private Button submitButton;

    private AuthConfig authConfig;
    private LoginHelpListener loginHelpListener;
    private boolean helpSent = false;

    /**
     * Creates an instance of the fragment given login configuration options.
     */
    public static LoginHelpFragment newInstance(Bundle configOptions) {
        LoginHelpFragment loginHelpFragment = new LoginHelpFragment();
        loginHelpFragment.setArguments(configOptions);
        return loginHelpFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedState) {

        Bundle configOptions = getArguments();
        authConfig = AuthConfig.fromBundle(configOptions, getActivity());

        View view = inflater.inflate(R.layout.auth_login_help_fragment, parent, false);

        ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
        instructions = (TextView) view.findViewById(R.id.login_help_instructions);
        emailInput = (EditText) view.findViewById(R.id.login_help_email_input);
        submitButton = (Button) view.findViewById(R.id.login_help_submit);

        // The logo view is optional in the layout, and the config logo is optional too.
        if (logo != null && authConfig.logo != null) {
            logo.setImageResource(authConfig.logo);
        }

        submitButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement both listeners. The loading check runs first, so it is the
        // one reported when both are missing.
        if (!(activity instanceof OnLoadingListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoadingListener");
        }
        loadingListener = (OnLoadingListener) activity;

        if (!(activity instanceof LoginHelpListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginHelpSuccessListener");
        }
        loginHelpListener = (LoginHelpListener) activity;
    }

    @Override
    public void onClick(View view) {
        // Once help has been sent, the click only tells the activity that the user is done.
        if (helpSent) {
            loginHelpListener.onHelpComplete();
        } else {
            String email = emailInput.getText().toString();
            // An empty email only shows a toast. No request is sent and the form stays as it is.
            if (email != null && email.length() != 0) {
                sendHelpRequest();
            } else {
                showToast(R.string.auth_no_email_toast);
            }
        }
    }

    /**
     * Sends the email to the sign-in service's password help. On success the form turns into a
     * confirmation whose button goes back; a failure is shown in a toast and the form stays.
     */
    private void sendHelpRequest() {
        final String email = emailInput.getText().toString();
        final LoginService loginService =
                ((ApplicationContext) getActivity().getApplicationContext()).authSession.loginService;
        loadingListener.onLoadingStart();
        new AsyncTaskBase() {
            @Override
            protected Object doInBackground() {
                try {
                    return loginService.sendPasswordHelp(email);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                loadingListener.onLoadingFinish();
                if (!isAdded()) {
                    return;
                }
                LoginResponse response = (LoginResponse) result;
                if (response == null) {
                    showToast(R.string.auth_login_help_failed_toast);
                } else if ("SUCCESS".equals(response.status)) {
                    helpSent = true;
                    instructions.setText(R.string.auth_login_help_email_sent);
                    emailInput.setVisibility(View.GONE);
                    submitButton.setText(R.string.auth_login_help_back_button);
                } else {
                    showToast(response.status);
                }
            }
        }.execute();
    }

    /**
     * Activities which embed {@link com.wellaren.ui.auth.LoginHelpFragment} must implement this
     * interface to be notified when the user is done requesting password help.
     */
    public interface LoginHelpListener {

        /**
         * Called when the user is done.
         */
        void onHelpComplete();
    }

}
