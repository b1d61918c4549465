/*
 * Holds the fallback behaviour behind HttpCallback's default methods: a coded failure is routed to
 * onFailed(msg), whose default only logs a warning.
 */
package com.my.ggjmly.share.http;

import android.util.Log;

/** What HttpCallback's failure defaults do. */
public final class FailureHandler {
    private static final String TAG = "FailureHandler";

    private FailureHandler() {
    }

    /** A failure with a code: the callback hears the message (the code when there is none). */
    public static void handleFailure(HttpCallback callback, String code, String msg) {
        // E.g. code "401" with an empty message reaches onFailed as "401".
        callback.onFailed(msg == null || msg.isEmpty() ? code : msg);
    }

    /** A message-only failure nobody handles: logged. */
    public static void handle(HttpCallback callback, String msg) {
        Log.w(TAG, callback.getClass().getName() + ": " + msg);
    }
}
