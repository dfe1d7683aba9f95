/* Stand-in for the NPAW Youbora lib6 analytics SDK (not served here): only the members the app calls.
 * Keeps the debug level; nothing is sent anywhere. */
package com.npaw.youbora.lib6;

public final class YouboraLog {
    public enum Level { VERBOSE }

    private static Level level;

    public static void setDebugLevel(Level debugLevel) { level = debugLevel; }
}
