/*
 * Checks SMS login, logout and verification codes against the test server, using AppTestBase's
 * login helpers. A login stores userid and sid in the user_session preferences and counts SMS
 * logins. A phone's first login marks a new user and its second does not. Codes come from the
 * server and serve one login only, and a badly formed phone number gets none.
 */
package com.my.ggjmly.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.pay.wechat.ActionReporter;
import com.my.ggjmly.share.user.ApiService;
import com.my.ggjmly.ui.peisonal.CollectKeys;

import org.junit.Test;


import common.common.config.Prefs;
import stub.server.AccountApi;

public class LoginTest extends AppTestBase {

    @Test
    public void smsLoginSavesTheSession() {
        login("13800000001");
        assertTrue(UserSession.getInstance(context()).isLogin());
        SharedPreferences saved = context().getSharedPreferences("user_session", 0);
        assertEquals(UserSession.userId, saved.getString("userid", ""));
        assertEquals(UserSession.sid, saved.getString("sid", ""));
        assertEquals("13800000001", UserSession.getInstance(context()).phone);
        assertEquals(1, (int) Prefs.get(context(), CollectKeys.SMS_LOGIN_COUNT, 0));
        assertTrue(UserSession.getInstance(context()).isNewUser);
        login("13800000001");
        assertFalse(UserSession.getInstance(context()).isNewUser);
    }

    @Test
    public void logoutEndsBothSessions() {
        login("13800000004");
        String userId = UserSession.userId;
        String sid = UserSession.sid;
        assertEquals("", reported(callback -> ActionReporter.getInstance(context()).logout(callback)));
        assertFalse(UserSession.getInstance(context()).isLogin());
        // The old ids are restored in memory to show that the server itself ended the session: a
        // report made with them is refused.
        UserSession.userId = userId; // the old session is no longer accepted
        UserSession.sid = sid;
        assertEquals("请先登录", reported(callback -> ActionReporter.getInstance(context()).report("", callback)));
    }

    @Test
    public void codeIsMadeByTheServerAndUsedOnce() {
        String code = answer(callback -> new ApiService(context()).sendVerifyCode(callback, "13800000002"));
        assertEquals(AccountApi.smsCodeFor("13800000002"), code);
        // The first login with the server's code gives no error text. A second try is refused, so
        // a code serves only once.
        assertEquals(null, smsLogin("13800000002"));
        assertEquals("请先获取验证码", smsLogin("13800000002"));
    }

    @Test
    public void loginWithoutCodeIsRefused() {
        assertEquals("请先获取验证码", smsLogin("13800000003"));
        assertFalse(UserSession.getInstance(context()).isLogin());
    }

    @Test
    public void badPhoneGetsNoCode() {
        // A seven-digit phone number gets the format error instead of a code.
        assertEquals("手机号码格式不正确", loginResult("1380000"));
    }
}
