/*
 * A process-wide singleton holding RealInfo objects in memory by id. ExportBase.downloadReal fills
 * it and queryById reads it; nothing survives a restart. Its methods are synchronized, so saves
 * and lookups from different threads don't interleave.
 */
package com.my.ggjmly.hub.hub;

import android.content.Context;

import com.my.ggjmly.bl.bizinterface.model.RealInfo;

import java.util.HashMap;
import java.util.Map;

/** The real-voice orders whose results were downloaded this session, by order id. */
public class MusicManager {
    private static MusicManager instance;
    private final Map<String, RealInfo> orders = new HashMap<>();

    /**
     * The context is not used; there is one instance per process.
     */
    public static synchronized MusicManager getInstance(Context context) {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    public synchronized void save(RealInfo info) {
        // Saving the same id again replaces the earlier entry; queryById returns null for an id
        // never saved.
        orders.put(info.id, info);
    }

    public synchronized RealInfo queryById(String id) {
        return orders.get(id);
    }
}
