/*
 * Keeps one lazily made instance and a flag. fetchInfo resets the flag, and it is set once
 * CoinManager's refresh calls back. Callers poll isDone instead of waiting for a callback.
 */
package com.my.ggjmly.common.event;

import com.my.ggjmly.common.user.UserManager;
import com.my.ggjmly.hub.core.CoinManager;
import com.my.ggjmly.network.core.ExportItem;

/**
 * What the export screen needs to know before an export: the user's coin balance, read again for
 * the item about to be exported. isDone() tells whether that answer came.
 */
public class ExportEventBus {
    private static ExportEventBus instance;
    /**
     * volatile, so the write made by the refresh callback is seen by isDone on any thread.
     */
    private volatile boolean done;

    public static synchronized ExportEventBus getInstance() {
        if (instance == null) {
            instance = new ExportEventBus();
        }
        return instance;
    }

    public boolean isDone() {
        return done;
    }

    public void fetchInfo(ExportItem item) {
        // Cleared before the refresh starts, so an earlier answer never counts for this call.
        done = false;
        CoinManager.getInstance(UserManager.INSTANCE.getContext()).refresh(() -> done = true);
    }
}
