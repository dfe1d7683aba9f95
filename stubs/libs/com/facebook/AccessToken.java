/* Stand-in for the Facebook Login SDK (not served here): only the members the app calls. No Facebook
 * sign-in is reachable, so no access token is ever current. */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) { this.token = token; }

    public static AccessToken getCurrentAccessToken() { return current; }

    public String getToken() { return token; }
}
