/*
 * Reads values from the "config" preferences, a separate file from "app_config", through a lazily
 * made singleton. Each getter reads the file afresh, and nothing here writes to it.
 */
package com.my.ggjmly.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Switches the app keeps from its configuration: the YZS voices and the real-voice order pause.
 */
public class Util {
    private static Util instance;
    private final SharedPreferences prefs;

    private Util(Context context) {
        // Keeps the application context, so the first caller's Activity is not held by the
        // singleton.
        prefs = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Later calls reuse the first instance, whatever context they pass.
     */
    public static synchronized Util getInstance(Context context) {
        if (instance == null) {
            instance = new Util(context);
        }
        return instance;
    }

    public boolean needShowYzs() {
        return prefs.getBoolean("show_yzs", false);
    }

    public int getYzsType() {
        return prefs.getInt("yzs_type", 0);
    }

    /** 1 while real-voice orders are paused. */
    public int getStatus() {
        return prefs.getInt("real_status", 0);
    }

    public String getStopDate() {
        return prefs.getString("real_stop_date", "");
    }
}
