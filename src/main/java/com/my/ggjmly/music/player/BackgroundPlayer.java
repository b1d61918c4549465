/*
 * Keeps at most one looping MediaPlayer: start() releases the previous one, then prepares the new
 * file asynchronously and starts it once it is ready.
 */
package com.my.ggjmly.music.player;

import android.media.MediaPlayer;

/** Plays the background music under a preview, looping, at its own volume. */
public class BackgroundPlayer {
    private MediaPlayer player;
    private float volume = 1f;

    public void start(String path) {
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setLooping(true);
            // The last volume set is applied before preparing, so a restarted track keeps its
            // level.
            player.setVolume(volume, volume);
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            // A setup failure releases the player, leaving nothing playing.
            release();
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
