// Stand-in for mobile-ffmpeg's statistics record (not served, native): the time reached, in ms.
package com.arthenica.mobileffmpeg;

public class Statistics {

    /**
     * Only the time is kept; mobile-ffmpeg's Statistics also carries frame, fps, size, bitrate and
     * speed.
     */
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
