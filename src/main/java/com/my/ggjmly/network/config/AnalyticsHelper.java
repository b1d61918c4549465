/*
 * Holds the editor limits the server can tune. initData() posts request 1121 and writes every
 * field of the answer into SharedPreferences. Each getter reads its key back with a fixed default,
 * so the getters also work before any answer arrives. One instance is kept per application
 * context.
 */
package com.my.ggjmly.network.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.my.ggjmly.common.Analytics;
import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.share.http.HttpCallback;

/**
 * The editor's limits and content-check flags, as the server's config (request 1121) gives them.
 * Kept in the online-settings file "app_config" (Analytics.AppContextHolder's); a value the server
 * has not sent yet has its default.
 */
public class AnalyticsHelper {
    private static AnalyticsHelper instance;
    private final Context app;
    private final SharedPreferences prefs;

    private AnalyticsHelper(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences(Analytics.AppContextHolder.FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AnalyticsHelper getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new application context replaces the singleton and reopens the prefs file.
        if (instance == null || instance.app != app) {
            instance = new AnalyticsHelper(app);
        }
        return instance;
    }

    /** Loads the config from the server; the Aliyun SDK is set to its HttpURLConnection client (Apache's clashes on Android). */
    public void initData() {
        // Set as a process-wide system property before the request, so it applies to everything in
        // the process that reads that property.
        System.setProperty("aliyuncs.sdk.httpclient", "com.aliyuncs.http.clients.CompatibleUrlConnClient");
        NetworkClient.post(app, "1121", "", new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JSON.parseObject(result);
                // All keys are written in one apply(). getIntValue and getBooleanValue turn a
                // field the answer lacks into 0 or false, so once an answer arrives those stored
                // values replace the defaults. A missing string field is null, and putString with
                // null removes the key, so blocked_words and limits fall back to their defaults.
                prefs.edit()
                        .putInt("min_length", json.getIntValue("minlength"))
                        .putInt("check_flags", json.getIntValue("checkflags"))
                        .putString("blocked_words", json.getString("blockedwords"))
                        .putInt("vip_max_length", json.getIntValue("vipmax"))
                        .putInt("free_max_length", json.getIntValue("freemax"))
                        .putInt("default_max_length", json.getIntValue("defaultmax"))
                        .putInt("max_length", json.getIntValue("maxlength"))
                        .putInt("max_text_length", json.getIntValue("triallength"))
                        .putString("limits", json.getString("limits"))
                        .putBoolean("supported", json.getBooleanValue("supported"))
                        .apply();
            }

            @Override
            public void onFailed(String code, String msg) {
                // the values kept from the last answer (or the defaults) stay
            }
        });
    }

    /** [0] = percent of the character balance used, [1] = input length, from which the consumption dialog shows. */
    public String[] getLimits() {
        // Example: the default "80,500" splits into ["80", "500"]; callers parse each part and
        // must cope with a single part if the server's string has no comma.
        return prefs.getString("limits", "80,500").split(",");
    }

    /** Whether the sbc_ voices may be used. */
    public boolean isSupported() {
        return prefs.getBoolean("supported", false);
    }

    /** Texts shorter than this are not scanned. */
    public int getMinLength() {
        return prefs.getInt("min_length", 10);
    }

    /** One bit per voice family whose texts are scanned: bd_ 1, tx_ 2, xzs_ 4, al_ 8, soft_ 16, sbc_ 32. */
    public int getCheckFlags() {
        // The default 63 is 1+2+4+8+16+32, so every family listed above is scanned.
        return prefs.getInt("check_flags", 63);
    }

    /** "|"-separated scan labels that block a text. */
    public String getBlockedWords() {
        // Returned as one string; splitting it on "|" is left to the caller.
        return prefs.getString("blocked_words", "politics|terrorism|abuse|porn|contraband");
    }

    public int getVipMaxLength() {
        // The three max lengths default to 20000, 5000 and 1000 characters until the server sends
        // its own.
        return prefs.getInt("vip_max_length", 20000);
    }

    public int getFreeMaxLength() {
        return prefs.getInt("free_max_length", 5000);
    }

    public int getDefaultMaxLength() {
        return prefs.getInt("default_max_length", 1000);
    }

    /** Texts shorter than this are synthesized in one request. */
    public int getMaxLength() {
        return prefs.getInt("max_length", 300);
    }

    /** Characters a user without VIP may listen to with background music (the same value as TextLimitDialog shows). */
    public int getTrialLength() {
        // Read from the key max_text_length, which initData fills from the answer's triallength
        // field.
        return prefs.getInt("max_text_length", 300);
    }
}
