/*
 * Gives each effect a new MediaPlayer, keeps it in a list while it plays, and frees it either on
 * completion or when release is called.
 */
package com.elberen.kfs.app;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;

/**
 * Plays short effects, each on its own player, so they never stop the music.
 */
public class SoundPlayer {
    private Context context;
    private ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public void play(int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        // create returns null when the resource cannot be prepared, and the effect is then skipped
        // without a sound.
        if (player == null) {
            return;
        }
        players.add(player);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Removing the player here means a later release call never frees it a second
                // time.
                players.remove(mp);
                mp.release();
            }
        });
        player.start();
    }

    public void release() {
        for (MediaPlayer player : players) {
            player.release();
        }
        players.clear();
    }
}
