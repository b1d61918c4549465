/*
 * Keeps one main-looper Handler per host, made on first use. Because of that,
 * removeCallbacksAndMessages(host) empties only that host's queue. Every public method first goes
 * through handler(host), so any call, even a remove, creates the host's Handler if it is missing.
 */
package com.my.ggjmly.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

/** One main-thread Handler per host, so a host can drop exactly the work it queued. */
public class ThreadHelper {
    /**
     * WeakHashMap matches keys by equals and hashCode, so two equal hosts share a Handler. An
     * entry can disappear once its host is no longer referenced. The map itself is not
     * thread-safe, so all access goes through the synchronized handler().
     */
    private static final Map<Object, Handler> HANDLERS = new WeakHashMap<>();

    private static synchronized Handler handler(Object host) {
        Handler handler = HANDLERS.get(host);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            HANDLERS.put(host, handler);
        }
        return handler;
    }

    public static boolean postDelayed(Object host, Runnable runnable, long delayMillis) {
        return handler(host).postDelayed(runnable, delayMillis);
    }

    public static boolean postAtTime(Object host, Runnable runnable, long uptimeMillis) {
        return handler(host).postAtTime(runnable, uptimeMillis);
    }

    public static boolean removeCallbacks(Object host, Runnable runnable) {
        handler(host).removeCallbacks(runnable);
        return true;
    }

    public static void removeCallbacksAndMessages(Object host) {
        // A null token removes every callback and message queued on this host's Handler and leaves
        // other hosts' Handlers untouched.
        handler(host).removeCallbacksAndMessages(null);
    }
}
