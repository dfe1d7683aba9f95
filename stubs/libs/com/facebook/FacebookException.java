/* Stand-in for the Facebook Login SDK (not served here): only the members the app calls. No Facebook
 * sign-in is reachable, so no access token is ever current. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
