// Stand-in for mobile-ffmpeg's completion callback of an asynchronous run (not served, native).
package com.arthenica.mobileffmpeg.util;

public interface SingleExecuteCallback {
    void apply(int returnCode, String commandOutput);
}
