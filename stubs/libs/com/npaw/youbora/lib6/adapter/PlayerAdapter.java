/* Stand-in for the NPAW Youbora lib6 analytics SDK (not served here): the common type of the player
 * adapters that Plugin.setAdapter takes. */
package com.npaw.youbora.lib6.adapter;

public class PlayerAdapter<T> {
    protected final T player;

    public PlayerAdapter(T player) { this.player = player; }
}
