/*
 * Sends usage events to UMeng and serves the settings the server can change. Each event is logged
 * first and then sent to MobclickAgent, so a failed send still leaves a log line and never reaches
 * the caller. Settings come from one process-wide AppContextHolder bound to the application
 * context. Every getter reads the "app_config" preferences afresh, so a value written there by
 * other code takes effect on the next call. URL defaults are built from getServerBase at call
 * time.
 */
package com.my.ggjmly.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.my.ggjmly.common.utils.log.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/** Usage statistics (UMeng) and the app's online settings. */
public class Analytics {

    /** Counts a user event in UMeng; also written to the app's log. */
    public static class EventLogger {
        public static void logEvent(Context context, String eventId, String label) {
            // Logged before sending, so the event appears in the log even when UMeng rejects it.
            LogUtils.d("Event", eventId + " " + label);
            try {
                // Any Throwable is caught here, including errors from an SDK that was not
                // initialised, and it is only logged as a warning.
                MobclickAgent.onEvent(context, eventId, label);
            } catch (Throwable e) {
                LogUtils.w("Event", "not sent: " + e);
            }
        }

        /**
         * Same path as logEvent, but a map of attributes is sent in place of one label.
         */
        public static void log(Context context, String eventId, Map<String, String> values) {
            LogUtils.d("Event", eventId + " " + values);
            try {
                MobclickAgent.onEvent(context, eventId, values);
            } catch (Throwable e) {
                LogUtils.w("Event", "not sent: " + e);
            }
        }
    }

    /**
     * Settings the server may change (limits, prices, switches, links), kept in the "app_config"
     * file; a value not set there has its default. The server address itself is the system
     * property "ggjmly.server".
     */
    public static class AppContextHolder {
        public static final String FILE_NAME = "app_config";
        /**
         * The cached holder; getInstance replaces it whenever it is given a different application
         * context.
         */
        private static AppContextHolder instance;
        private final Context app;
        private final SharedPreferences prefs;

        private AppContextHolder(Context app) {
            this.app = app;
            prefs = app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        /** One holder per application (a new one when the process hosts a new Application). */
        public static synchronized AppContextHolder getInstance(Context context) {
            // Prefers the application context, so a holder made from an Activity does not keep
            // that Activity; if there is none, the given context is used as it is.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // Compares by identity: a different Application object gets a fresh holder, which
            // reads the same file.
            if (instance == null || instance.app != app) {
                instance = new AppContextHolder(app);
            }
            return instance;
        }

        public static String getServerBase() {
            String base = System.getProperty("ggjmly.server", "http://127.0.0.1:8808/");
            return base.endsWith("/") ? base : base + "/";
        }

        /** Back to the defaults. */
        public void reset() {
            // apply() writes to disk in the background, but the in-memory values are cleared at
            // once, so the getters return their defaults straight away.
            prefs.edit().clear().apply();
        }

        /** Milliseconds in the background after which the app counts as left. */
        public long getDelay() {
            // The default is 300000 ms, which is five minutes.
            return prefs.getLong("delay", 5 * 60 * 1000L);
        }

        /** Version of the anchors catalogue on the server; a higher one than kept reloads it. */
        public int getVersionCode() {
            return prefs.getInt("anchor_version", 1);
        }

        /** Where the anchors catalogue (anchors.data) is downloaded from. */
        public String getServerUrl() {
            // The default follows getServerBase, so changing the system property also moves this
            // URL unless "anchor_url" is stored.
            return prefs.getString("anchor_url", getServerBase() + "anchors.data");
        }

        /** Coins per synthesis when an anchor has no price table. */
        public int getDefaultPrice() {
            return prefs.getInt("default_price", 1);
        }

        /** Characters that may be listened to without VIP. */
        public int getMaxTextLength() {
            return prefs.getInt("max_text_length", 300);
        }

        public boolean isWxPayEnabled() {
            return prefs.getBoolean("wx_pay", true);
        }

        /** "|"-separated names of the membership states: none, VIP, SVIP. */
        public String getVipNames() {
            // Positions 0, 1 and 2 name no membership, VIP and SVIP, in that order.
            return prefs.getString("vip_names", "非会员|VIP会员|SVIP会员");
        }

        /** How long a coupon stays valid, in seconds (added to its start time). */
        public int getValidDays() {
            // The default is 604800 seconds, which is seven days.
            return prefs.getInt("coupon_valid", 7 * 24 * 3600);
        }

        public String getEarnUrl() {
            // The default sits under getServerBase, like the other links.
            return prefs.getString("earn_url", getServerBase() + "h5/earn.html");
        }

        /** The customer-service page (智能客服). */
        public String getUrl() {
            return prefs.getString("service_url", getServerBase() + "h5/service.html");
        }

        public boolean isInviteOpen() {
            return prefs.getBoolean("invite_open", true);
        }

        /** Most coins one daily sign-in gives. */
        public int getMaxCoin() {
            return prefs.getInt("max_coin", 10);
        }
    }
}
