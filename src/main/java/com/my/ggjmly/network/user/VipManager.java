package com.my.ggjmly.network.user;

import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.network.core.ExportItem;

/** The user's membership as last stored from the server, and the work being edited. */
public class VipManager {
    private static final VipManager INSTANCE = new VipManager();
    private ExportItem ttsData;

    public static VipManager getInstance() {
        return INSTANCE;
    }

    public boolean isVip() {
        return "1".equals(AppPrefs.getInstance().getVipStatus());
    }

    /** Not a member but holding free characters. */
    public boolean isFree() {
        if (isVip()) {
            return false;
        }
        try {
            return Integer.parseInt(AppPrefs.getInstance().getVipTextSize()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setTtsData(ExportItem ttsData) {
        this.ttsData = ttsData;
    }
}
