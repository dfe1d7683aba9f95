/* Stand-in for the Facebook Login SDK (not served here): only the members the app calls. A sign-in is the system
 * property tordanor.facebook.token: when it gives a token, a tap on LoginButton makes it the current access token and
 * reports success; without it, the tap reports a cancelled sign-in. LoginManager.logOut() drops the current token. */
package com.facebook;

public abstract class AccessTokenTracker {
    private boolean tracking;

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() { tracking = true; }

    public void stopTracking() { tracking = false; }
}
