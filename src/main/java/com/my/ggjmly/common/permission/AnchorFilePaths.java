/*
 * Names the files in AnchorJsonParser's cache dir that hold the anchor catalogue; these are paths
 * only, and nothing is read or created.
 */
package com.my.ggjmly.common.permission;

/** The synthesis-voice (anchor) catalogue files kept in the cache dir. */
public class AnchorFilePaths {
    /** Anchor types as last saved (JSON). */
    public static String getTypesFilePath() {
        return AnchorJsonParser.getCacheDir() + "type.data";
    }

    /** Anchors as downloaded: one encrypted JSON record a line. */
    public static String getFilePath() {
        return AnchorJsonParser.getCacheDir() + "anchors.data";
    }
}
