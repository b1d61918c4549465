/*
 * Stand-in for the maker's native HTTP library com.mingyang.jni.curl.JniCurl (not served): keeps
 * the server time it is given so requests can carry it.
 */
package com.mingyang.jni.curl;

public final class JniCurl {
    /** Server time minus device time, in seconds. */
    private static volatile long offset;

    private JniCurl() {
    }

    public static void setTime(long serverSeconds) {
        offset = serverSeconds - System.currentTimeMillis() / 1000;
    }

    /** Now in server time (seconds). */
    public static long now() {
        return System.currentTimeMillis() / 1000 + offset;
    }
}
