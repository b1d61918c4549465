package com.chenyang.wzzyy.ui.personal;

/**
 * Stand-in for the privacy flag holder that SplashActivity imports from another app's package
 * (not in this project). It keeps whether the user agreed to the privacy policy.
 */
public class PrivacyUtil {
    public static boolean isAgreePrivacy = false;
}
