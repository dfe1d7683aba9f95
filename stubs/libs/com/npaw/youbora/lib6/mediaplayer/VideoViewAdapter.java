/* Stand-in for the NPAW Youbora lib6 analytics SDK (not served here): only the members the app calls.
 * Takes the VideoView's player events; reports nothing. */
package com.npaw.youbora.lib6.mediaplayer;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.npaw.youbora.lib6.adapter.PlayerAdapter;

public class VideoViewAdapter extends PlayerAdapter<VideoView> {
    public VideoViewAdapter(VideoView player) { super(player); }

    public void onPrepared(MediaPlayer mediaPlayer) { }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) { return false; }

    public void onCompletion(MediaPlayer mediaPlayer) { }
}
