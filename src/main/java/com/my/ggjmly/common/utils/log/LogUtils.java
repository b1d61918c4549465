/*
 * Sends every line to logcat and appends it, with a time stamp, to the debug file and then the log
 * file. Both paths come from FileNameUtils. One synchronized write keeps lines from different
 * threads whole. File errors are swallowed, so logging never throws.
 */
package com.my.ggjmly.common.utils.log;

import android.util.Log;

import com.my.ggjmly.common.permission.FileNameUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Lines go to logcat and are appended to the debug file and the log file that the
 * log screen shares (their folder is made when missing). setEnabled(false, tag) silences logcat only.
 */
public class LogUtils {
    private static final String TAG = "ggjmly";
    private static boolean enabled = true;
    /**
     * Used only by log(); the other methods take their own tag.
     */
    private static String tag = TAG;

    public static void setEnabled(boolean on, String globalTag) {
        enabled = on;
        // A null or empty tag keeps the previous one, so only the switch changes.
        if (globalTag != null && globalTag.length() > 0) {
            tag = globalTag;
        }
    }

    public static void log(String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    private static synchronized void write(int level, String tag, String msg, Throwable tr) {
        String text = msg == null ? "null" : msg;
        if (tr != null) {
            text = text + "\n" + Log.getStackTraceString(tr);
        }
        if (enabled) {
            // A null tag falls back to TAG here, while the file line below writes "null".
            Log.println(level, tag == null ? TAG : tag, text);
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                + " " + tag + ": " + text + "\n";
        append(FileNameUtils.debugPath, line);
        append(FileNameUtils.logPath, line);
    }

    private static void append(String path, String line) {
        File file = new File(path);
        File dir = file.getParentFile();
        // When the folder is missing and can't be made, the line is dropped silently.
        if (dir == null || !dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line);
        } catch (Exception ignored) {
        }
    }
}
