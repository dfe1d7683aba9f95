/* Stand-in for the NPAW Youbora lib6 analytics SDK (not served here): only the members the app calls.
 * Holds the options, the activity and the player adapter; reports nothing. */
package com.npaw.youbora.lib6.plugin;

import android.app.Activity;
import android.content.Context;

import com.npaw.youbora.lib6.adapter.PlayerAdapter;
import com.npaw.youbora.lib6.infinity.Infinity;

public class Plugin {
    private final Options options;
    private final Infinity infinity = new Infinity();
    private Activity activity;
    private PlayerAdapter<?> adapter;

    public Plugin(Options options, Context context) { this.options = options; }

    public void setActivity(Activity activity) { this.activity = activity; }

    public Infinity getInfinity() { return infinity; }

    public PlayerAdapter<?> getAdapter() { return adapter; }

    public void setAdapter(PlayerAdapter<?> adapter) { this.adapter = adapter; }
}
