package com.wellaren.ui.auth;

import android.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.OnLoadingListener;

/**
 * Base of the sign-in screens: the host's loading listener and toasts.
 */
public abstract class AuthBaseFragment extends Fragment {
    protected OnLoadingListener loadingListener;

    protected void showToast(int id) {
        showToast(getString(id));
    }

    protected void showToast(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
}
