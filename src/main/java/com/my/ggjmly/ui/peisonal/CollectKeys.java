/*
 * Keeps one JSON-encoded list of PersonalInfo records per preference key in a private preference
 * file, reached through a single shared instance. getList decodes a key's list and save replaces
 * it whole, so adding a record means reading the list, changing it and saving it back. Every
 * access goes through prefs(), which needs the UserManager context to be set first.
 */
package com.my.ggjmly.ui.peisonal;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.ggjmly.bl.bizinterface.model.PersonalInfo;
import com.my.ggjmly.common.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The record of personal information the app collected, one list per key (shown by
 * Personal2Activity and HistoryActivity), kept in SharedPreferences "collect_keys". The login
 * counters are preference keys counted by the login code.
 */
public class CollectKeys {
    /**
     * These two counters are stored under their key names by other code; getList and save are
     * meant for the collect_ keys below.
     */
    public static final String SMS_LOGIN_COUNT = "sms_login_count";
    public static final String WEIXIN_LOGIN_COUNT = "weixin_login_count";
    public static final String CLIPBOARD_KEY = "collect_clipboard";
    public static final String MODEL_KEY = "collect_model";
    public static final String OS_VERSION_KEY = "collect_os_version";
    public static final String SECURITY_KEY_1 = "collect_sn";
    public static final String SECURITY_KEY_2 = "collect_oaid";
    public static final String SECURITY_KEY_3 = "collect_android_id";
    public static final String APP_INSTALL_KEY = "collect_app_install";
    public static final String LAYOUT_KEY = "collect_layout";
    public static final String ACCOUNT_STATE_KEY = "collect_account_state";
    public static final String NETWORK_KEY = "collect_network";
    public static final String CRASH_KEY = "collect_crash";

    /**
     * Name of the preference file that holds every list; all keys share this one file.
     */
    private static final String PREFS = "collect_keys";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final CollectKeys INSTANCE = new CollectKeys();

    public static CollectKeys getInstance() {
        return INSTANCE;
    }

    /** The records kept under a key, oldest first; an empty list when there are none. */
    public List<PersonalInfo> getList(String key) {
        // A null key returns an empty list without opening preferences; a key never saved gives a
        // null string and also falls to the empty list.
        String json = key == null ? null : prefs().getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the element type, so Gson builds PersonalInfo
        // objects rather than generic maps.
        List<PersonalInfo> list = new Gson().fromJson(json, new TypeToken<List<PersonalInfo>>() {
        }.getType());
        // save(key, null) stores the JSON text null, which Gson reads back as null, so that case
        // also becomes an empty, mutable list.
        return list != null ? list : new ArrayList<PersonalInfo>();
    }

    public void save(String key, List<PersonalInfo> list) {
        // Replaces the whole stored list under the key; apply writes in the background, and a
        // getList right after on the same instance sees the new value.
        prefs().edit().putString(key, new Gson().toJson(list)).apply();
    }

    private android.content.SharedPreferences prefs() {
        // Fetched anew on each call from the UserManager context.
        return UserManager.INSTANCE.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
