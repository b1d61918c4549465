package com.hjq.toast;

import android.app.Application;

/**
 * Stand-in for the hjq toast library's entry class (not served; its class and member names are
 * the scrambled ones MyApplication calls). The one member called keeps the application.
 */
public final class u92d2u65eeu528bu81ebu766du5664u5649u4f9bu7170 {
    private static Application application;

    private u92d2u65eeu528bu81ebu766du5664u5649u4f9bu7170() {
    }

    /** init(Application). */
    public static void 婡锉窦(Application app) {
        application = app;
    }
}
