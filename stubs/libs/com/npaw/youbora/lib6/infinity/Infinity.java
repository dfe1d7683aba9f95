/* Stand-in for the NPAW Youbora lib6 analytics SDK (not served here): only the members the app calls.
 * Tracks whether a navigation session is open. */
package com.npaw.youbora.lib6.infinity;

public class Infinity {
    private String screenName;

    public void begin(String screenName) { this.screenName = screenName; }

    public void end() { screenName = null; }
}
