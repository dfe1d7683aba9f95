/* Stand-in for the Facebook Login SDK (not served here): only the members the app calls. A sign-in is the system
 * property tordanor.facebook.token: when it gives a token, a tap on LoginButton makes it the current access token and
 * reports success; without it, the tap reports a cancelled sign-in. LoginManager.logOut() drops the current token. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() { return INSTANCE; }

    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
