/*
 * Thin wrappers over the primary external storage of Environment and over File.getUsableSpace.
 */
package toolkit.core.util;

import android.os.Environment;

import java.io.File;

/** State of the shared storage the works are written to. */
public class StorageUtils {
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Bytes this app may still write under the path. */
    public static long getAvailableSize(String path) {
        // getUsableSpace returns 0 for a path that names no partition, instead of throwing.
        return new File(path).getUsableSpace();
    }
}
