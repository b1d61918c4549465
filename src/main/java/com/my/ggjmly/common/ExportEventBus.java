package com.my.ggjmly.common;

/** Holders of app-wide states that lists and pay screens ask about. */
public class ExportEventBus {
    /** The advert shown under a playing sample. No advert SDK is in this build, so none is ever cached. */
    public static class EventTracker {
        private static final EventTracker INSTANCE = new EventTracker();

        public static EventTracker getInstance() {
            return INSTANCE;
        }

        public boolean isCached() {
            return false;
        }
    }
}
