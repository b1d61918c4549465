/*
 * Builds every on-device path by string concatenation from the external storage root, so each
 * getter returns a fresh string and creates nothing; AppUtil.initAppDirs makes the folders. The
 * nesting follows the calls: the storage path sits under the root, and res/, cache/, data/ and the
 * others sit under the storage path.
 */
package com.my.ggjmly.common.permission;

import android.os.Environment;

/**
 * Where the app keeps its files on the shared storage. Every dir ends with "/".
 * <pre>
 * ggjmly/            storage path: the works database
 *   res/             root path: the raw sounds (diamond.wav, samplebgm.mp3), delay/ marks
 *   cache/           working files (mix, combine, downloaded lists), created audio
 *   data/            cached lists (real anchors, coupon)
 *   sign/  lrc/      daily sign-in record, lyrics of works
 * Download/          downloads handed to other apps
 * 0_声语/            exported works
 * </pre>
 */
public class AnchorJsonParser {

    public static String getExternalDir() {
        // Every other external path starts here, and the trailing "/" lets names be appended
        // directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static String getStoragePath() {
        return getExternalDir() + "ggjmly/";
    }

    public static String getRootPath() {
        return getStoragePath() + "res/";
    }

    public static String getCacheDir() {
        return getStoragePath() + "cache/";
    }

    public static String getDataDir() {
        return getStoragePath() + "data/";
    }

    public static String getSignDir() {
        return getStoragePath() + "sign/";
    }

    public static String getLrcDir() {
        return getStoragePath() + "lrc/";
    }

    public static String getLogDir() {
        return getStoragePath() + "log/";
    }

    /** The app's own preference files, which "clear cache" removes with the rest. */
    public static String getSharedPrefsDir() {
        // Built from the data directory with the package name written out, not from a Context.
        return Environment.getDataDirectory().getAbsolutePath() + "/data/com.my.ggjmly/shared_prefs/";
    }

    public static String getDownloadDir() {
        return getExternalDir() + "Download/";
    }

    public static String getAppDir() {
        return getExternalDir() + "0_声语/";
    }

    public static String getAnchorTypesPath() {
        return getDataDir() + "real_types.data";
    }

    public static String getAnchorsPath() {
        return getDataDir() + "real_anchors.data";
    }

    /** The coupon the user took, kept encrypted (CipherUtils). */
    public static String getFilePath() {
        // Not the same file as AnchorFilePaths.getFilePath, which lives in the cache dir.
        return getDataDir() + "coupon.data";
    }

    /** A new, unused path for an mp3 made in the cache dir. */
    public static String createAudioPath() {
        // The name depends on the millisecond clock, so two calls in the same millisecond return
        // the same path.
        return getCacheDir() + "audio_" + System.currentTimeMillis() + ".mp3";
    }

    /** The output half of an ffmpeg cut command: stream copy into the cache dir's cut.mp3. */
    public static String getCodecOptions() {
        // The path is quoted so that spaces in it survive when the command line is split; the
        // input options go in front of this text.
        return "-acodec copy \"" + getCacheDir() + "cut.mp3\"";
    }
}
