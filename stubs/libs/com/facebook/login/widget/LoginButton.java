/* Stand-in for the Facebook Login SDK (not served here): only the members the app calls. A sign-in is the system
 * property tordanor.facebook.token: when it gives a token, a tap on LoginButton makes it the current access token and
 * reports success; without it, the tap reports a cancelled sign-in. LoginManager.logOut() drops the current token. */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import androidx.fragment.app.Fragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import java.util.List;

/** Shows as a plain button; a tap signs in with the token that tordanor.facebook.token gives, else reports a cancel. */
public class LoginButton extends Button {
    private static final String TOKEN_PROPERTY = "tordanor.facebook.token";
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) { this(context, null); }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> signIn());
    }

    private void signIn() {
        if (callback == null) return;
        String token = System.getProperty(TOKEN_PROPERTY, "");
        if (token.isEmpty()) {
            callback.onCancel();
            return;
        }
        AccessToken.setCurrentAccessToken(new AccessToken(token));
        callback.onSuccess(new LoginResult());
    }

    public void setFragment(Fragment fragment) { }

    public void setPermissions(List<String> permissions) { }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
