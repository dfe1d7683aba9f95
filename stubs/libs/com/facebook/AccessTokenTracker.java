/* Stand-in for the Facebook Login SDK (not served here): only the members the app calls. No Facebook
 * sign-in is reachable, so no access token is ever current. */
package com.facebook;

public abstract class AccessTokenTracker {
    private boolean tracking;

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() { tracking = true; }

    public void stopTracking() { tracking = false; }
}
