/*
 * Wraps one MediaPlayer at a time for a single sound. play() drops any earlier player, prepares
 * the new one asynchronously and reports loading, start and end to one EventTracker. Volume is
 * kept in a field, so each new player starts at the last level set.
 */
package com.my.ggjmly.media.player;

import android.media.MediaPlayer;

/** A player of its own (a sample, or background music under it), with events for the screen. */
public class AudioPlayer {
    public interface EventTracker {
        /** The sound played to its end. */
        void stopBgm();

        void onLoading();

        void onPlayStarted();

        void onFinish();
    }

    /**
     * Null when nothing is loaded; stop() and a failed setup both release it and clear it.
     */
    private MediaPlayer player;
    private EventTracker listener;
    private float volume = 1f;
    private boolean paused;

    public void setListener(EventTracker listener) {
        this.listener = listener;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void play(String path) {
        // Releasing the earlier player first means two sounds never overlap, and the old player's
        // completion can no longer fire.
        stop();
        paused = false;
        player = new MediaPlayer();
        if (listener != null) {
            listener.onLoading();
        }
        try {
            player.setDataSource(path);
            player.setVolume(volume, volume);
            player.setOnPreparedListener(mp -> {
                mp.start();
                if (listener != null) {
                    listener.onPlayStarted();
                }
            });
            // At a natural end stopBgm comes before onFinish, so the listener silences its
            // background music before it handles the end.
            player.setOnCompletionListener(mp -> {
                if (listener != null) {
                    listener.stopBgm();
                    listener.onFinish();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    public void stop() {
        paused = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        // MediaPlayer.isPlaying throws IllegalStateException in some states, and that is counted
        // as not playing.
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public boolean isPaused() {
        return paused;
    }
}
