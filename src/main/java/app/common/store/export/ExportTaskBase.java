/*
 * Tells whether an export is still in progress purely from the file system, keeping no state of
 * its own.
 */
package app.common.store.export;

import com.my.ggjmly.common.permission.AnchorJsonParser;

import java.io.File;

/** Export tasks by title: one is running while its file in the download folder is still being written. */
public class ExportTaskBase {
    public static boolean isRunning(String title) {
        return new File(AnchorJsonParser.getDownloadDir(), title + ".mp3.temp").exists();
    }
}
