/* Stand-in for UMeng Share (com.umeng.socialize, not served): keeps the platforms' app ids. */
package com.umeng.socialize;

public class PlatformConfig {
    public static String weixinId = "";
    public static String qqId = "";
    public static String fileProvider = "";

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
    }

    public static void setWXFileProvider(String authority) {
        fileProvider = authority;
    }

    public static void setQQZone(String appId, String appKey) {
        qqId = appId;
    }

    public static void setQQFileProvider(String authority) {
        fileProvider = authority;
    }
}
