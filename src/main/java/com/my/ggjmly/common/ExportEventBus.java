/*
 * Two stateless singletons that answer yes/no questions: EventTracker always answers false, and
 * CouponHelper reads its answer from the stored settings on every call.
 */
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

    /** Whether coupons are switched off (online setting "coupon_off" in app_config); on by default. */
    public static class CouponHelper {
        private static final CouponHelper INSTANCE = new CouponHelper();

        public static CouponHelper getInstance() {
            return INSTANCE;
        }

        public boolean isCouponDisabled() {
            android.content.Context context = com.my.ggjmly.common.user.UserManager.INSTANCE.getContext();
            // Reads the same file as AppContextHolder; while UserManager has no context this
            // returns false, so coupons stay on.
            return context != null && context.getSharedPreferences(com.my.ggjmly.common.Analytics.AppContextHolder.FILE_NAME,
                    android.content.Context.MODE_PRIVATE).getBoolean("coupon_off", false);
        }
    }
}
