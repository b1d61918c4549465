/*
 * Sends user actions through HttpRequest with the action as the only parameter. report() uses 1006
 * and copies the answer into UserSession and AppPrefs. logout() uses 1007 and clears the stored
 * ids. Every getInstance call makes a new instance, which holds only the application context.
 */
package com.my.ggjmly.pay.wechat;

import android.content.Context;

import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.share.user.HttpRequest;

import java.util.HashMap;

/**
 * Keeps the signed-in user's state in step with the server: report() reads it back ("1006") into
 * the session and the membership prefs (AppPrefs); logout() ends the server session ("1007") and
 * the local one. Callbacks run on the main thread.
 */
public class ActionReporter {

    public interface Callback {
        void onFailed(String msg);

        void onSuccess();
    }

    private final Context context;

    private ActionReporter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ActionReporter getInstance(Context context) {
        return new ActionReporter(context);
    }

    /** Reads the user's state from the server into the session; callback may be null. */
    public void report(final String action, final Callback callback) {
        request("1006", action, callback, json -> {
            UserSession session = UserSession.getInstance(context);
            session.username = json.optString("username");
            session.phone = json.optString("phone");
            session.wechat = json.optString("wechat");
            session.vipName = json.optString("vipname");
            session.expireTime = json.optLong("expiretime");
            session.groupUrl = json.optString("groupurl");
            session.save();
            // isvip is stored as given; VipManager treats only "1" as a member.
            AppPrefs.getInstance().setVipStatus(json.optString("isvip"));
            AppPrefs.getInstance().setVipEndTime(json.optString("vipendtime"));
            AppPrefs.getInstance().setSVipEndTime(json.optString("svipendtime"));
        });
    }

    /** Ends the session on the server, then here. */
    public void logout(final Callback callback) {
        request("1007", "logout", callback, json -> {
            UserSession session = UserSession.getInstance(context);
            // The static ids are cleared before save(), so the empty values are what gets written;
            // the rest of the profile stays stored.
            UserSession.userId = "";
            UserSession.sid = "";
            session.save();
        });
    }

    private void request(final String code, final String action, final Callback callback, final HttpRequest.Reply apply) {
        HttpRequest.start(context, code, () -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", action);
            return params;
        }, json -> {
            // apply runs first, so a caller's onSuccess already sees the updated session and
            // prefs.
            apply.onOk(json);
            if (callback != null) callback.onSuccess();
        }, (status, msg) -> {
            // The failure status is dropped and only the message reaches the callback; a null
            // callback ignores both outcomes.
            if (callback != null) callback.onFailed(msg);
        });
    }
}
