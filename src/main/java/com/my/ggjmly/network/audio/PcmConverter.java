/*
 * Single entry point for decoding: it creates an AudioToPcmTask and keeps no reference to it, so
 * the outcome reaches the caller only through the listener.
 */
package com.my.ggjmly.network.audio;

import com.my.ggjmly.ffmpeg.AudioToPcmTask;
import com.my.ggjmly.ffmpeg.FFmpegCallbacks;

/**
 * Turns a music file into the 16 kHz mono PCM the mixer reads.
 */
public class PcmConverter {

    /** Decodes inPath into outPath in the background; the listener (may be null) hears the end. */
    public static void convert(String inPath, String outPath, FFmpegCallbacks.Listener listener) {
        new AudioToPcmTask(inPath, outPath, listener);
    }
}
