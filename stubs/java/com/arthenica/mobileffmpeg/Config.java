// Stand-in for mobile-ffmpeg's Config (not served, native): statistics reset and the global
// statistics callback, fed from the progress lines of Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

public class Config {

    private static u5b4eu9246u885au650fu85fdu8bb6_2 statisticsCallback;
    private static u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258_2 lastStatistics;

    /** Resets the statistics of the last run. */
    public static void 耴鱕() {
        lastStatistics = new u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258_2(0);
    }

    /** Sets the callback told of each statistics update. */
    public static void 婡锉窦(u5b4eu9246u885au650fu85fdu8bb6_2 callback) {
        statisticsCallback = callback;
    }

    static void statistics(u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258_2 statistics) {
        lastStatistics = statistics;
        u5b4eu9246u885au650fu85fdu8bb6_2 cb = statisticsCallback;
        if (cb != null) {
            cb.鼾觛项塘灅荩钭蘸烞愯堣(statistics);
        }
    }
}
