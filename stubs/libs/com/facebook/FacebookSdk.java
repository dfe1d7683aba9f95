/* Stand-in for the Facebook Login SDK (not served here): only the members the app calls. A sign-in is the system
 * property tordanor.facebook.token: when it gives a token, a tap on LoginButton makes it the current access token and
 * reports success; without it, the tap reports a cancelled sign-in. LoginManager.logOut() drops the current token. */
package com.facebook;

public final class FacebookSdk {
    private static String applicationId;
    private static String clientToken;

    public static void setApplicationId(String id) { applicationId = id; }

    public static void setClientToken(String token) { clientToken = token; }
}
