/* Stand-in for the Facebook Login SDK (not served here): only the members the app calls. No Facebook
 * sign-in is reachable, so no access token is ever current. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
