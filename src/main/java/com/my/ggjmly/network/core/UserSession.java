/*
 * Persists the signed-in user as one Gson JSON string in the "user_session" prefs, with userid and
 * sid kept under separate keys. init() fixes the storage folder and loads the session.
 * getInstance() reloads from prefs whenever the application context changes. save() writes
 * everything back asynchronously.
 */
package com.my.ggjmly.network.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user: the session the server gave (userid/sid, sent with every request) and the
 * profile the app shows. Kept in SharedPreferences "user_session"; {@link #save()} writes it.
 */
public class UserSession {
    private static final String PREFS = "user_session";
    private static final String KEY_DATA = "data";
    private static UserSession instance;

    /** Server session of the signed-in user; empty when signed out. */
    public static String userId = "";
    /**
     * userId and sid are static, so Gson leaves them out of the JSON; save() and getInstance()
     * move them through their own keys.
     */
    public static String sid = "";
    /** Folder of the app's files on storage, set by {@link #init}. */
    public static String storagePath = "";
    public static String clipboardText = "";
    public static String lastQuery = "";

    /**
     * Transient and set after parsing, so it is never serialized, and a reloaded session always
     * gets the current context.
     */
    private transient Context context;

    // login data (request 1003)
    public String authType;
    public String authName;
    public String authPassword;
    public int loginType;
    public String accessToken;
    public String openId;
    public String unionId;
    public String sessionKey;
    public String bindType;
    public boolean isNewUser;
    // profile
    public String username;
    public String nickname;
    public String vipName;
    public String headUrl;
    public String avatar;
    public String avatarUrl;
    public String phone;
    public String phoneCache;
    public String wechat;
    public String wechatCache;
    public String qq;
    public String email;
    public String gender;
    public String birthday;
    public String city;
    public String province;
    public String company;
    public String signature;
    public int level;
    public long expireTime;
    public List<String> tags = new ArrayList<>();
    public List<String> favorites = new ArrayList<>();
    // server links
    public String url;
    public String appId;
    public String groupUrl;

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        java.io.File dir = app.getExternalFilesDir(null);
        if (dir == null) {
            dir = app.getFilesDir();
        }
        // Uses external app storage when it is available, else internal files, always with a
        // trailing slash so callers can append names directly.
        storagePath = dir.getAbsolutePath() + "/";
        // Loads the session right away, so userId and sid are set once init returns.
        getInstance(app);
    }

    public static synchronized UserSession getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String data = sp.getString(KEY_DATA, null);
            UserSession session = null;
            if (data != null) {
                try {
                    // Only a JSON string written by save() is read here; a parse failure leaves
                    // session null, and a blank UserSession is used instead.
                    session = new Gson().fromJson(data, UserSession.class);
                } catch (RuntimeException ignored) {
                    // a damaged record counts as signed out
                }
            }
            instance = session != null ? session : new UserSession();
            instance.context = app;
            // The static ids are reloaded from their own keys each time the instance is rebuilt,
            // overwriting any values held in memory.
            userId = sp.getString("userid", "");
            sid = sp.getString("sid", "");
        }
        return instance;
    }

    public boolean isLogin() {
        // Reads only the static ids, not this instance's fields, and both must be non-empty.
        return userId != null && userId.length() > 0 && sid != null && sid.length() > 0;
    }

    public void save() {
        // Needs context, which getInstance sets; apply() writes in the background, and a null id
        // is stored as an empty string.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_DATA, new Gson().toJson(this))
                .putString("userid", userId == null ? "" : userId)
                .putString("sid", sid == null ? "" : sid)
                .apply();
    }
}
