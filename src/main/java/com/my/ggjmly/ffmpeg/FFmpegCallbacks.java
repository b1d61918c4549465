/*
 * Holds the listener through which an FFmpeg command reports progress while it runs, and then its
 * return code and output.
 */
package com.my.ggjmly.ffmpeg;

/**
 * Callbacks of the FFmpeg tasks.
 */
public class FFmpegCallbacks {

    public interface Listener {
        /** The command finished with its return code and output. */
        void onComplete(int rc, String output);

        /** A statistics update arrived while the command runs. */
        void onProgress(int progress);
    }
}
