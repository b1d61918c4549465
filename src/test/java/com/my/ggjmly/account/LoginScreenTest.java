/*
 * Drives the login screen through three cases: SMS code login with a wrong code and then the right
 * one, the app login when the app it needs is not installed, and a profile-completion form that
 * the server refuses. open fills the phone field and ticks the agreement box before any button is
 * pressed. Events records every action posted on the RxBus "refresh" tag, so the test can see that
 * a login event was sent.
 */
package com.my.ggjmly.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.ui.usercenter.LoginActivity;
import com.my.ggjmly.ui.usercenter.UserInoComppleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.AccountApi;

public class LoginScreenTest extends AppTestBase {

    /**
     * Subscribed by the "refresh" tag on the main thread; each event's action string is appended
     * in arrival order.
     */
    public static class Events {
        final List<String> actions = new ArrayList<>();

        @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
        public void onRefresh(RefreshEvent event) {
            actions.add(event.action);
        }
    }

    private LoginActivity open(String phone) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.m_phone_et)).setText(phone);
        ((CheckBox) a.findViewById(R.id.m_agree_cb)).setChecked(true);
        return a;
    }

    @Test
    public void smsCodeLogin_wrongCodeRefused_rightCodeSignsIn() {
        String phone = "13800000101";
        LoginActivity a = open(phone);
        a.findViewById(R.id.m_get_code_tv).performClick();
        // The toast text is awaited as the sign that the code was sent, before the code is fetched
        // from AccountApi.
        waitFor(() -> "验证码已发送!".equals(ShadowToast.getTextOfLatestToast()));
        String code = AccountApi.smsCodeFor(phone);
        EditText codeEt = a.findViewById(R.id.m_code_et);
        // The wrong code is whichever of 000000 and 111111 differs from the real one; for example,
        // a real code of 000000 gives 111111.
        codeEt.setText(code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.m_login_tv).performClick();
        shadowIdle();
        // The refusal shows in the message view rather than as a toast, and no session is created.
        assertEquals("验证码错误", ((TextView) a.findViewById(R.id.m_msg_tv)).getText().toString());
        assertFalse(UserSession.getInstance(a).isLogin());

        Events events = new Events();
        // The listener is registered only now, so it hears just the successful login, and it is
        // unregistered once the page finishes.
        RxBus.get().register(events);
        codeEt.setText(code);
        a.findViewById(R.id.m_login_tv).performClick();
        waitFor(a::isFinishing);
        RxBus.get().unregister(events);
        assertTrue(UserSession.getInstance(a).isLogin());
        assertTrue(events.actions.contains("login"));
        // a new account goes on to complete its profile
        assertEquals(UserInoComppleteActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // the session is saved: a fresh read of the preferences has it
        assertTrue(a.getSharedPreferences("user_session", 0).getString("sid", "").length() > 0);
    }

    @Test
    public void weixinLoginWithoutWeixinIsReported() {
        LoginActivity a = open("");
        // Pressed with an empty phone field; the message view must report that the app is not
        // installed, and no session is created.
        a.findViewById(R.id.m_wx_login_tv).performClick();
        shadowIdle();
        assertTrue(((TextView) a.findViewById(R.id.m_msg_tv)).getText().toString().contains("未安装微信"));
        assertFalse(UserSession.getInstance(a).isLogin());
    }

    private static void shadowIdle() {
        // An always-true condition, used as a step between a click and its check.
        waitFor(() -> true);
    }

    @Test
    public void profileRefusedByServerStaysOpenWithItsReason() {
        login("13800000102");
        UserInoComppleteActivity a = Robolectric.buildActivity(UserInoComppleteActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.input_phonenm)).setText("1380000010");
        a.findViewById(R.id.confirm).performClick();
        waitFor(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
