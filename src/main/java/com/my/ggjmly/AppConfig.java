/*
 * Holds app-wide settings in statics plus one shared instance whose init() fills channel and
 * appKey from AppUtil and the package manifest.
 */
package com.my.ggjmly;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.user.UserManager;

/**
 * Process-wide configuration: whether the user agreed to the privacy terms, the distribution
 * channel, and the app key from the manifest meta-data "APP_KEY" (empty when there is none).
 */
public class AppConfig {
    public static boolean agreePermission = false;
    /**
     * Stays at the default channel until init() runs.
     */
    public static String channel = AppUtil.DEFAULT_CHANNEL;

    private static final AppConfig DEFAULT = new AppConfig();

    public String appKey = "";

    public static AppConfig getDefault() {
        return DEFAULT;
    }

    /** Reads the channel and the app key; called once the user agreed to the terms. */
    public void init() {
        // The channel is read first, so it is set even when no context is available yet.
        channel = AppUtil.getChannel();
        Context context = UserManager.INSTANCE.getContext();
        if (context == null) {
            // Without a context appKey keeps its previous value, "" at first.
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("APP_KEY") != null) {
                // get() returns an Object, so String.valueOf also covers a key the manifest stored
                // as a number.
                appKey = String.valueOf(info.metaData.get("APP_KEY"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
