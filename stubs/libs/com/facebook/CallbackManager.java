/* Stand-in for the Facebook Login SDK (not served here): only the members the app calls. No Facebook
 * sign-in is reachable, so no access token is ever current. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() { return (requestCode, resultCode, data) -> false; }
    }
}
