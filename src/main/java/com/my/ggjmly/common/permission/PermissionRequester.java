/*
 * Checks one permission through AppUtil.hasPermission and stores the answer as a boolean
 * preference under the caller's key: false when the permission is held, true when it is not.
 * onDenied runs only in the second case.
 */
package com.my.ggjmly.common.permission;

import android.content.Context;

import com.my.ggjmly.common.callback.ActionCallback;

import common.common.config.Prefs;

/**
 * Asks for a permission the user was told about. All-files access is given on the system settings
 * screen only, so when it is missing the refusal is remembered under prefKey and onDenied (which
 * opens that screen) runs; once it is held the flag is cleared.
 */
public class PermissionRequester {
    public static void request(Context context, String permission, String prefKey, ActionCallback onDenied) {
        if (AppUtil.hasPermission(context, permission)) {
            // Clearing the flag here lets a later check see that the refusal no longer applies.
            Prefs.put(context, prefKey, false);
            return;
        }
        // The flag is written before onDenied runs, so that code already sees true.
        Prefs.put(context, prefKey, true);
        if (onDenied != null) {
            onDenied.onAction();
        }
    }
}
