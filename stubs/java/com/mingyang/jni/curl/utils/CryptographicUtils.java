/*
 * Stand-in for the maker's native signing library com.mingyang.jni.curl.utils.CryptographicUtils
 * (not served): keeps the app info, user id and device id it is given (one copy per process, as
 * the native library did) for the requests to carry.
 */
package com.mingyang.jni.curl.utils;

import android.content.Context;

public class CryptographicUtils {
    private static volatile String url = "";
    private static volatile String clientInfo = "";
    private static volatile String appKey = "";
    private static volatile String appId = "";
    private static volatile String userId = "";
    private static volatile String deviceId = "";

    public void initAppinfo(String url, String clientInfo, String appKey, String appId, Context context) {
        CryptographicUtils.url = url;
        CryptographicUtils.clientInfo = clientInfo;
        CryptographicUtils.appKey = appKey;
        CryptographicUtils.appId = appId;
    }

    public void setUserId(String userId, Context context) {
        CryptographicUtils.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        CryptographicUtils.deviceId = deviceId;
    }

    public static String deviceId() {
        return deviceId;
    }
}
