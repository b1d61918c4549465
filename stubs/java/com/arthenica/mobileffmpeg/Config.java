// Stand-in for mobile-ffmpeg's Config (not served, native): statistics reset and the global
// statistics callback, fed from the progress lines of Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

public class Config {

    private static StatisticsCallback statisticsCallback;
    private static Statistics lastStatistics;

    /** Resets the statistics of the last run. */
    public static void resetStatistics() {
        lastStatistics = new Statistics(0);
    }

    /** Sets the callback told of each statistics update. */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    static void statistics(Statistics statistics) {
        lastStatistics = statistics;
        StatisticsCallback cb = statisticsCallback;
        if (cb != null) {
            cb.apply(statistics);
        }
    }
}
