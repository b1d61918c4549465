/*
 * Builds the editor's file paths from AnchorJsonParser's base folders; the two folder paths end
 * with "/", while getCacheDir() names a file and has none.
 */
package com.my.ggjmly.network.util;

import com.my.ggjmly.common.permission.AnchorJsonParser;

/** Files of the text editor: synthesized segments, stored music, the converted local music. */
public class PathUtils {
    /** Segment i of the current synthesis is getTempDir() + "." + i + ".mp3". */
    public static String getTempDir() {
        return AnchorJsonParser.getCacheDir() + "temp/";
    }

    public static String getMusicDir() {
        // Downloaded catalogue music lives here; MusicManager appends the item name to this path.
        return AnchorJsonParser.getStoragePath() + "music/";
    }

    /** The local music copied for mixing; its pcm form is this path + ".pcm". */
    public static String getCacheDir() {
        return AnchorJsonParser.getCacheDir() + "local_music";
    }
}
