/*
 * Keeps at most one MediaPlayer for the whole app in a static field, so starting a new sound
 * always releases the old one first. play prepares asynchronously and starts the sound once it is
 * prepared. start, seekTo, isPlaying and getCurrentPosition act on whichever player is current,
 * and do nothing or answer false or 0 when there is none. All of them lock on the class, so calls
 * from different threads take turns. getDuration uses a throwaway player of its own and leaves the
 * shared one alone.
 */
package com.my.ggjmly.common.permission;

import android.media.MediaPlayer;

/** The app's one shared player for a preview, a sample or a work (a MediaPlayer wrapper). */
public class AudioPlayer {
    /**
     * Null whenever nothing is loaded: before the first play, after stop, and after a failed play.
     */
    private static MediaPlayer player;

    /**
     * Plays a file path or URL from the start: onPrepared hears it ready (and may seek or start
     * it), playback starts after it; onCompletion hears the end.
     */
    public static synchronized void play(String path, MediaPlayer.OnPreparedListener onPrepared,
                                         MediaPlayer.OnCompletionListener onCompletion) {
        // Releases the previous player, so two sounds never overlap.
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(mp -> {
                if (onPrepared != null) {
                    onPrepared.onPrepared(mp);
                }
                // A newer play or a stop may have replaced or released this player before it was
                // prepared, and the field check keeps that stale player silent. isPlaying skips a
                // second start when onPrepared already started it.
                if (mp == player && !mp.isPlaying()) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(onCompletion);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad path or unreachable source releases the half-built player and leaves the field
            // null, so the caller sees no exception.
            stop();
        }
    }

    public static synchronized void start() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    /** Stops playing and lets the player go. */
    public static synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public static synchronized boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static synchronized void seekTo(int ms) {
        if (player != null) {
            player.seekTo(ms);
        }
    }

    public static synchronized int getCurrentPosition() {
        try {
            return player == null ? 0 : player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /** The length in ms of a sound file, 0 when it can't be read. */
    public static int getDuration(String path) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            // prepare is synchronous: it blocks until the source has been read.
            mp.prepare();
            return mp.getDuration();
        } catch (Exception e) {
            return 0;
        } finally {
            // Runs on both the return and the error path, so the temporary player is always
            // released.
            mp.release();
        }
    }
}
