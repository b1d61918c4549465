/*
 * Builds the log file paths once and turns millisecond positions, dates and the current time into
 * short texts.
 */
package com.my.ggjmly.common.permission;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Names of the app's files and the texts made from times and dates. */
public class FileNameUtils {
    /**
     * Both paths are fixed when the class is first loaded, from what AnchorJsonParser.getLogDir
     * returns then.
     */
    public static String logPath = AnchorJsonParser.getLogDir() + "log.txt";
    public static String debugPath = AnchorJsonParser.getLogDir() + "debug.txt";

    /** "mm:ss" of a play position in milliseconds. */
    public static String format(long millis) {
        // Negative positions show as "00:00". Minutes do not wrap: 125000 ms is 125 s, giving
        // "02:05", and 3600000 ms gives "60:00".
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Days since 1970-01-01 of a "yyyy-MM-dd" date, or -1 when it is not such a date. */
    public static int toDayNumber(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // UTC keeps day boundaries from shifting with the device's zone: "1970-01-02" parses to
        // 86400000 ms, which is day 1.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return (int) (format.parse(date).getTime() / 86400000L);
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /** A file name without extension, made from the current time to the millisecond. */
    public static String getBaseName() {
        // Two calls in the same millisecond give the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
