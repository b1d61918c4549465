package com.my.ggjmly.common.util;

import com.my.ggjmly.common.permission.AppUtil;

/** Values the start screen works out once for the whole process. */
public class AppGlobals {
    /** The client tag handed to the server library with the app info: the distribution channel. */
    public static String clientInfo = AppUtil.DEFAULT_CHANNEL;
    /** The screen's density in dpi, set by the start screen. */
    public static int screenDensity;
}
