/*
 * Main-thread scheduling contract shaped like Handler's post and remove calls, with a
 * removeCallbacksAndMessages that takes no token.
 */
package com.my.ggjmly.util;

/** Something that runs work on the main thread and can drop the work it queued. */
public interface HandlerHost {
    boolean postDelayed(Runnable runnable, long delayMillis);

    boolean postAtTime(Runnable runnable, long uptimeMillis);

    boolean removeCallbacks(Runnable runnable);

    /** Drops everything queued for this host. */
    void removeCallbacksAndMessages();
}
