/*
 * Receives a finished FFmpeg run's return code and text output together in one call.
 */
package com.my.ggjmly.common.callback;

/**
 * Told when an FFmpeg command finishes.
 */
public interface ExportHelperFactory {

    void onComplete(int returnCode, String output);
}
