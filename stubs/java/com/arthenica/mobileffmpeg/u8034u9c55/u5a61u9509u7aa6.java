// Stand-in for mobile-ffmpeg's completion callback of an asynchronous run (not served, native).
package com.arthenica.mobileffmpeg.u8034u9c55;

public interface u5a61u9509u7aa6 {
    void apply(int returnCode, String commandOutput);
}
