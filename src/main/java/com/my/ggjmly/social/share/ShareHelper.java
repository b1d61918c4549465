/*
 * A factory returns a fresh helper bound to an activity. shareUrl appends the URL to the text
 * after a space and sends it as plain text through a UMeng ShareAction. When share() returns
 * false, a toast names QQ for the QQ platform and WeChat for any other platform.
 */
package com.my.ggjmly.social.share;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.my.ggjmly.common.permission.ToastUtils;

/** Shares a link with a text to WeChat/QQ through UMeng share. */
public class ShareHelper {
    private final Activity activity;

    private ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public static ShareHelper getShareHelper(Activity activity) {
        return new ShareHelper(activity);
    }

    public void shareUrl(String url, SHARE_MEDIA platform, String text) {
        boolean sent = new ShareAction(activity).setPlatform(platform).withText(text + " " + url).share();
        if (!sent) {
            ToastUtils.show(activity, platform == SHARE_MEDIA.QQ ? "未安装QQ" : "未安装微信");
        }
    }
}
