/* Stand-in for the NPAW Youbora lib6 analytics SDK (not served here): only the members the app calls.
 * Wraps the ExoPlayer it is given; reports nothing. */
package com.npaw.youbora.lib6.exoplayer2;

import com.google.android.exoplayer2.ExoPlayer;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

public class Exoplayer2Adapter extends PlayerAdapter<ExoPlayer> {
    public Exoplayer2Adapter(ExoPlayer player) { super(player); }
}
