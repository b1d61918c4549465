/*
 * Logs one analytics event, "share_export", carrying the given user id, through the context
 * UserManager holds; the nested classes only group this one static call.
 */
package com.my.ggjmly.hub.hub;

import com.my.ggjmly.common.Analytics;
import com.my.ggjmly.common.user.UserManager;

/** Counts shared works (analytics event "share_export" with the user). */
public class StatsReporter {
    public static class Share {
        public static class Tracker {
            public static void trackExport(String userId) {
                Analytics.EventLogger.logEvent(UserManager.INSTANCE.getContext(), "share_export", userId);
            }
        }
    }
}
