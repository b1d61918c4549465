/*
 * Answers membership questions from the vip strings AppPrefs holds, refreshes them through
 * ActionReporter when a user is signed in, and holds the work being edited.
 */
package com.my.ggjmly.network.user;

import android.content.Context;

import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.user.UserManager;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.pay.wechat.ActionReporter;
import com.my.ggjmly.network.core.ExportItem;

/** The user's membership as last stored from the server, and the work being edited. */
public class VipManager {
    private static final VipManager INSTANCE = new VipManager();
    private ExportItem ttsData;

    public static VipManager getInstance() {
        return INSTANCE;
    }

    public boolean isVip() {
        // Only the exact string "1" counts; null or any other value means not a member.
        return "1".equals(AppPrefs.getInstance().getVipStatus());
    }

    /** Reads the membership from the server (ActionReporter, "1006") into AppPrefs; signed out there is none. */
    public void onRefresh(String action) {
        Context context = UserManager.INSTANCE.getContext();
        // Without a context from UserManager, nothing is changed.
        if (context == null) {
            return;
        }
        if (!UserSession.getInstance(context).isLogin()) {
            // Signed out: the stored status is forced to "0" without asking the server.
            AppPrefs.getInstance().setVipStatus("0");
            return;
        }
        ActionReporter.getInstance(context).report(action, null);
    }

    /** Not a member but holding free characters. */
    public boolean isFree() {
        if (isVip()) {
            return false;
        }
        try {
            // A missing or non-numeric count, including null, throws NumberFormatException and
            // counts as no free characters.
            return Integer.parseInt(AppPrefs.getInstance().getVipTextSize()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setTtsData(ExportItem ttsData) {
        this.ttsData = ttsData;
    }
}
