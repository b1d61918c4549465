package com.hjq.toast;

import android.app.Application;

/**
 * Stand-in for the hjq toast library's entry class (not served). The one member called keeps the
 * application.
 */
public final class ToastUtils {
    private static Application application;

    private ToastUtils() {
    }

    public static void init(Application app) {
        // Only stores the application; the library's init also sets up its toast handling.
        application = app;
    }
}
