/*
 * Builds the login screen from an AuthConfig read out of the fragment arguments and signs the user
 * in through the Google Play services Plus API. onCreateView shows the username/password form and
 * each social button only when its config flag is true and its view exists in the layout, and the
 * Google button connects googleApiClient. A successful connection reaches onConnected, which runs
 * LoginTask: it fetches a Google ID token, sends it with the profile name and account email to the
 * app's login service, and on a "SUCCESS" status stores the returned token in the application's
 * auth session and finishes the activity. A connection failure that has a resolution is started
 * through the activity, and an AuthStatusEvent later clears resolvingError and reconnects. The
 * host activity must implement LoginListener, OnLoginSuccessListener and OnLoadingListener, which
 * onAttach checks before any view is built.
 */
package com.wellaren.ui.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.OnLoadingListener;
import com.wellaren.activity.auth.OnLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.AuthStatusEvent;
import com.wellaren.model.auth.LoginRequest;
import com.wellaren.model.auth.LoginResponse;
import com.wellaren.task.AsyncTaskBase;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.make.money.home.R;

import java.io.IOException;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * {@link android.app.Fragment} which displays login options.
 */
public final class LoginFragment extends AuthBaseFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback {

    /**
     * Application object cast in onCreate; LoginTask reads its authSession for the login service
     * and writes the returned token into it.
     */
    private ApplicationContext appContext;

    private View loginContainer;
    private TextView loginHelpButton;
    private Button loginButton;
    private Button signupButton;
    private Button facebookButton;
    private Button twitterButton;
    private Button googleButton;

    LoginListener listener;
    private OnLoginSuccessListener loginSuccessListener;
    AuthConfig authConfig;

    EditText usernameInput;
    EditText passwordInput;

    /**
     * Built in onCreate but not connected there; the first connect happens on a Google button
     * click, and onDestroy disconnects it.
     */
    GoogleApiClient googleApiClient;
    /**
     * Only ever set to false here, by a non-OK result code in onEventMainThread.
     */
    boolean authenticated;
    /**
     * Guards against starting a second resolution while one is pending; set in onConnectionFailed
     * and cleared on a send failure or by a status-0 AuthStatusEvent.
     */
    private boolean resolvingError;

    /**
     * Creates an instance of the fragment given login configuration options.
     */
    public static LoginFragment newInstance(Bundle configOptions) {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(configOptions);
        return loginFragment;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        // The client asks for the Plus API with profile and login scopes, which fetchIdToken needs
        // for getCurrentPerson and getAccountName; both callback kinds are routed to this
        // fragment.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
        // The isRegistered check keeps a repeated onCreate on the same instance from registering
        // it with EventBus twice; onDestroy undoes this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedState) {

        // The config is rebuilt from the arguments on every view creation, so the two setter calls
        // below apply to each new config object.
        authConfig = AuthConfig.fromBundle(getArguments(), getActivity());
        authConfig.setEmailLogin(false);
        authConfig.setLoginEnabled(false);
        View view = inflater.inflate(R.layout.auth_login_fragment, parent, false);

        ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
        loginContainer = view.findViewById(R.id.auth_login);
        usernameInput = (EditText) view.findViewById(R.id.login_username_input);
        passwordInput = (EditText) view.findViewById(R.id.login_password_input);
        loginHelpButton = (Button) view.findViewById(R.id.auth_login_help);
        loginButton = (Button) view.findViewById(R.id.auth_login_button);
        signupButton = (Button) view.findViewById(R.id.auth_signup_button);
        facebookButton = (Button) view.findViewById(R.id.facebook_login);
        twitterButton = (Button) view.findViewById(R.id.twitter_login);
        googleButton = (Button) view.findViewById(R.id.google_login);

        // Both checks are needed: the layout may lack the logo view and the config may carry no
        // logo resource.
        if (logo != null && authConfig.logo != null) {
            logo.setImageResource(authConfig.logo);
        }

        // Determine whether or not to show the username/password forms
        boolean loginCheck = authConfig.loginEnabled != null && authConfig.loginEnabled;
        // Starts true and each missing form view turns it false, so every missing view is checked
        // rather than stopping at the first one.
        boolean uiCheck = true;
        if (loginCheck) {
            if (usernameInput == null) {
                uiCheck = false;
                String s = getString(R.string.auth_login_warning_layout_missing_username_field);
            }
            if (passwordInput == null) {
                uiCheck = false;
                String s = getString(R.string.auth_login_warning_layout_missing_password_field);
            }
            if (loginButton == null) {
                uiCheck = false;
                String s = getString(R.string.auth_login_warning_layout_missing_login_button);
            }
            if (signupButton == null) {
                uiCheck = false;
                String s = getString(R.string.auth_login_warning_layout_missing_signup_button);
            }
            if (loginHelpButton == null) {
                uiCheck = false;
                String s = getString(R.string.auth_login_warning_layout_missing_login_help_button);
            }
            if (!uiCheck) {
                String s = getString(R.string.auth_login_warning_disabled_username_password_login);
            }
        }

        // Show or hide the login forms appropriately.
        boolean loginAllowed = loginCheck && uiCheck;
        // The form is shown only when the config enables it and all five views exist, which is
        // what makes the unguarded calls on those views below valid.
        if (loginAllowed) {
            loginContainer.setVisibility(View.VISIBLE);

            if (authConfig.isEmailLogin()) {
                usernameInput.setHint(R.string.auth_email_input_hint);
                usernameInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }

            if (authConfig.loginText != null) {
                loginButton.setText(authConfig.loginText);
            }
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = usernameInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    // Empty username is checked before the password, so with both fields empty
                    // only the username (or email, in email-login mode) toast appears.
                    if (username.length() == 0) {
                        if (authConfig.isEmailLogin()) {
                            showToast(R.string.auth_no_email_toast);
                        } else {
                            showToast(R.string.auth_no_username_toast);
                        }
                    } else if (password.length() == 0) {
                        showToast(R.string.auth_no_password_toast);
                    }
                }
            });

            if (authConfig.signupText != null) {
                signupButton.setText(authConfig.signupText);
            }
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is set in onAttach, which runs before this view is built, so it is
                    // not null here.
                    listener.onSignupRequested();
                }
            });

            if (authConfig.loginHelpText != null) {
                loginHelpButton.setText(authConfig.loginHelpText);
            }
            loginHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // Determine whether or not we can show the Facebook button.
        boolean canShowFacebook = false;
        // A null Boolean flag counts as disabled; the Twitter and Google checks below follow the
        // same rule.
        boolean fbCheck = authConfig.facebookEnabled != null && authConfig.facebookEnabled;
        if (fbCheck) {
            if (facebookButton == null) {
                canShowFacebook = false;
                String s = getString(R.string.auth_login_warning_disabled_facebook_login);
            } else {
                canShowFacebook = true;
            }
        }

        // canShowFacebook is true only when the flag is on and the button exists, so the
        // visibility and listener calls never see a null button.
        if (canShowFacebook) {
            facebookButton.setVisibility(View.VISIBLE);

            if (authConfig.facebookText != null) {
                facebookButton.setText(authConfig.facebookText);
            }
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // Determine whether or not we can show the Twitter button.
        boolean canShowTwitter = false;
        boolean twCheck = authConfig.twitterEnabled != null && authConfig.twitterEnabled;
        if (twCheck) {
            if (twitterButton == null) {
                canShowTwitter = false;
                String s = getString(R.string.auth_login_warning_disabled_twitter_login);
            } else {
                canShowTwitter = true;
            }
        }

        if (canShowTwitter) {
            twitterButton.setVisibility(View.VISIBLE);

            if (authConfig.twitterText != null) {
                twitterButton.setText(authConfig.twitterText);
            }
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // Determine whether or not we can show the Google button.
        boolean canShowGoogle = false;
        boolean googleCheck = authConfig.googleEnabled != null && authConfig.googleEnabled;
        if (googleCheck) {
            if (googleButton == null) {
                canShowGoogle = false;
                String s = getString(R.string.auth_login_warning_disabled_google_login);
            } else {
                canShowGoogle = true;
            }
        }

        if (canShowGoogle) {
            googleButton.setVisibility(View.VISIBLE);

            if (authConfig.googleText != null) {
                googleButton.setText(authConfig.googleText);
            }
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // connect reports asynchronously: success lands in onConnected, which starts
                    // the login, and failure in onConnectionFailed.
                    googleApiClient.connect();
                }
            });
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The three listener checks run in order and the first missing interface throws, so a host
        // activity must implement all three to attach.
        if (!(activity instanceof LoginListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthLoginFragmentListener");
        }
        listener = (LoginListener) activity;

        if (!(activity instanceof OnLoginSuccessListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginSuccessListener");
        }
        loginSuccessListener = (OnLoginSuccessListener) activity;

        if (!(activity instanceof OnLoadingListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoadingListener");
        }
        // loadingListener is declared outside this class; it is assigned here so it is set before
        // any view work starts.
        loadingListener = (OnLoadingListener) activity;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Requests the visible people list with this fragment as callback, then starts the login
        // task without waiting for that result.
        Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);
        // An empty String array is passed to execute; the task takes no input and reads everything
        // from googleApiClient.
        new LoginTask().execute(new String[0]);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once after a suspension, whatever the cause code.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only one resolution runs at a time, and failures without a resolution are ignored, so
        // nothing retries them here.
        if (!resolvingError && connectionResult.hasResolution()) {
            try {
                resolvingError = true;
                // The resolution is started on the activity with request code 0, so its result
                // goes to the activity rather than to this fragment.
                getActivity().startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 0, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // If the intent cannot be sent, the guard is cleared so a later failure may try
                // again, and the client reconnects.
                resolvingError = false;
                googleApiClient.connect();
            }
        }
    }

    @Override
    public void onResult(com.google.android.gms.common.api.Result result) {

    }

    /**
     * Runs the Google token fetch and the server login in doInBackground, then acts on the stored
     * response in onPostExecute.
     */
    private final class LoginTask extends AsyncTaskBase {

        /**
         * Used as the ID token audience in the scope "audience:server:client_id:" +
         * serverClientId.
         */
        private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

        /**
         * Sent to the login service as the request's clientId, separate from the token audience
         * above.
         */
        private String webClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

        /**
         * Written by fetchIdToken only when the login call returns; it stays null when the profile
         * is missing or any step throws.
         */
        private LoginResponse response;

        @Override
        protected Object doInBackground() {
            // The returned ID token is passed to onPostExecute but not read there; the outcome
            // comes from the response field instead.
            return fetchIdToken();
        }

        @Override
        protected void onPostExecute(Object result) {
            // When response is still null, the first dereference throws, the catch below shows the
            // "failed" toast, and the activity stays open.
            try {
                Toast.makeText(getActivity(), response.status, Toast.LENGTH_LONG).show();
                // The raw status is always toasted first; only the exact string "SUCCESS" saves
                // the token and finishes the hosting activity.
                if (response.status.equals("SUCCESS")) {
                    appContext.authSession.token = response.token;
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
            }
        }

        private String fetchIdToken() {
            // A null person makes the method return before any token or server request, which
            // leaves response null.
            Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
            if (person == null) {
                return null;
            }
            String personName = person.getDisplayName();
            person.getImage();
            person.getUrl();

            //Get the email id using:
            String accountName = Plus.AccountApi.getAccountName(googleApiClient);
            // tokenAccountName holds the same account name as accountName; it becomes the Account name
            // below.
            String tokenAccountName = Plus.AccountApi.getAccountName(googleApiClient);

            // The account is built from the Plus account name with the standard Google account
            // type, which GoogleAuthUtil.getToken needs.
            Account account = new Account(tokenAccountName, "com.google");

            String idToken = "";
            try {
                // With the "audience:server:client_id:" prefix, getToken returns an ID token
                // issued for that server client id instead of an OAuth access token.
                String scope = "audience:server:client_id:" + serverClientId;
                idToken = GoogleAuthUtil.getToken(getActivity(), account, scope);

                LoginRequest request = new LoginRequest();
                request.uuid = UUID.fromString("00000000-0000-0000-0000-000000000000");
                request.provider = "GOOGLE";
                request.token = idToken;
                request.name = personName;
                request.email = accountName;
                request.clientId = webClientId;

                // The call runs inside the same try as getToken, so a token error skips the
                // request and leaves response null.
                response = appContext.authSession.loginService.login(request);

            } catch (IOException e) {
                // All three catch blocks log the same message and do nothing else; onPostExecute
                // learns of the failure only through the null response.
                Log.e("Wellaren", "Error retrieving ID token.", e);
            } catch (GoogleAuthException e) {
                Log.e("Wellaren", "Error retrieving ID token.", e);
            } catch (Exception e) {
                Log.e("Wellaren", "Error retrieving ID token.", e);
            }

            // Returns the empty string if getToken threw, otherwise the fetched token, even when
            // the server login itself failed.
            return idToken;
        }
    }

    @Override
    public void onDestroy() {
        // This mirrors the registration in onCreate, so the handler stops receiving events after
        // destroy, and the client's connection ends with the fragment.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        googleApiClient.disconnect();

        super.onDestroy();
    }

    /**
     * Handler for AuthStatusEvent while registered with EventBus. Status 0 clears
     * resolvingError so a later connection failure can start a new resolution, and reconnects if
     * the client is not connected. A non-OK result code also resets authenticated.
     */
    public void onEventMainThread(AuthStatusEvent event) {
        if (event.status == 0) {
            if (event.resultCode != Activity.RESULT_OK) {
                authenticated = false;
            }
            resolvingError = false;
            if (!googleApiClient.isConnected())
                googleApiClient.reconnect();
        }
    }

    /**
     * Listener to listen for login events.
     */
    public interface LoginListener {

        /**
         * Called when a user requests to sign up.
         */
        void onSignupRequested();

        void onLogin(String username, String password);
    }


}
