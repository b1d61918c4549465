/*
 * Stand-in for UMeng Share (com.umeng.socialize, not served): the platform authorizations the app
 * keeps (one preference per platform); deleteOauth forgets one (log out).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private final SharedPreferences prefs;

    private UMShareAPI(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    /** Remembers that the user authorized this platform (the WeChat login). */
    public void saveOauth(SHARE_MEDIA platform, String code) {
        prefs.edit().putString(platform.name(), code).apply();
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return prefs.contains(platform.name());
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        prefs.edit().remove(platform.name()).apply();
        if (listener != null) {
            listener.onComplete(platform);
        }
    }
}
