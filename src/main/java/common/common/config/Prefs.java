/*
 * A typed wrapper over the "share_data" SharedPreferences. put picks the editor method from the
 * value's runtime type, and get picks the getter from the default's type. Any Context reaches the
 * same file through its application context.
 */
package common.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings (one SharedPreferences file). A value keeps the type it was put
 * with; get returns it in the type of the default, or the default when the key is absent.
 */
public class Prefs {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Any other type is stored as its toString text. For example, Double 1.5 is stored as
            // "1.5" and reads back only as a String.
            editor.putString(key, value.toString());
        }
        // apply writes to disk later, but the values in memory change at once, so an immediate get
        // already sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        // A missing key returns the default object itself, even when the default is null.
        if (!sp.contains(key)) {
            return defaultValue;
        }
        if (defaultValue instanceof Integer) {
            // The stored type must match the default's type. For example, a key put as a String
            // and read with default Integer 0 makes getInt throw ClassCastException.
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default, or one of any type not handled above, reads the key as a String.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
