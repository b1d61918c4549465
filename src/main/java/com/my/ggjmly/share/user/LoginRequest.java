/*
 * Packs every login argument into the request map on a worker thread via HttpRequest.start. When
 * the reply's status is "0", the handler on the main thread copies userid and sid into
 * UserSession's static fields and records the login inputs on the session instance. It then saves
 * the session, hands the user id to CryptographicUtils and only then calls onSuccess with the sid.
 * Any refusal or failure delivers just the message.
 */
package com.my.ggjmly.share.user;

import android.content.Context;

import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.ggjmly.network.core.UserSession;

import java.util.HashMap;

/**
 * Sign-in request "1003" with the account and profile the login screens have (SMS or WeChat). On
 * success the server's session (userid, sid) is saved and onSuccess gets the sid.
 */
public class LoginRequest extends ContextHolder {

    public interface HttpCallback {
        void onFailed(String message);

        void onSuccess(String loginToken);
    }

    public LoginRequest(Context context) {
        this.context = context;
    }

    public void login(final HttpCallback callback, final String authtype, final String authname,
                      final String authpassword, final String name, final String sex, final String birthday,
                      final String phone, final String city, final String province, final String photo,
                      final String unionid) {
        // The map holds Object values because Params.build accepts any value type; the arguments
        // are put as given, with no null checks.
        HttpRequest.start(context, "1003", () -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("authtype", authtype);
            params.put("authname", authname);
            params.put("authpassword", authpassword);
            params.put("name", name);
            params.put("sex", sex);
            params.put("birthday", birthday);
            params.put("phone", phone);
            params.put("city", city);
            params.put("province", province);
            params.put("photo", photo);
            params.put("unionid", unionid);
            return params;
        }, json -> {
            UserSession session = UserSession.getInstance(context);
            // If userid or sid is missing, getString throws, save() is skipped and the caller gets
            // onFailed instead of onSuccess.
            UserSession.userId = json.getString("userid");
            UserSession.sid = json.getString("sid");
            session.authType = authtype;
            session.authName = authname;
            session.authPassword = authpassword;
            session.nickname = name;
            session.avatar = photo;
            session.unionId = unionid;
            // isnew is optional: if it is absent or anything other than "1", the user is marked as
            // not new.
            session.isNewUser = "1".equals(json.optString("isnew"));
            // The phone is stored only for SMS logins, so a WeChat login keeps whatever phone the
            // session already had.
            if ("SMS".equals(authtype)) session.phone = phone;
            session.save();
            // Runs after save() and before onSuccess, so the caller hears of success only once the
            // id has been handed on.
            new CryptographicUtils().setUserId(UserSession.userId, context);
            callback.onSuccess(UserSession.sid);
        }, (code, msg) -> callback.onFailed(msg));
    }
}
