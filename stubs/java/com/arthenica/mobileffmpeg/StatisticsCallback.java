// Stand-in for mobile-ffmpeg's statistics callback (not served, native).
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics update);
}
