/* Stand-in for the Facebook Login SDK (not served here): only the members the app calls. No Facebook
 * sign-in is reachable, so no access token is ever current. */
package com.facebook;

public final class FacebookSdk {
    private static String applicationId;
    private static String clientToken;

    public static void setApplicationId(String id) { applicationId = id; }

    public static void setClientToken(String token) { clientToken = token; }
}
