/*
 * A process-wide singleton holding one ExportItem; each setTtsData replaces the previous item, and
 * null clears it.
 */
package com.my.ggjmly.common.config;

import com.my.ggjmly.network.core.ExportItem;

/** The work the player has open, for the screens it hands on to. */
public class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();
    private ExportItem ttsData;

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public void setTtsData(ExportItem ttsData) {
        this.ttsData = ttsData;
    }
}
