/*
 * Binds a phone number to a signed-in account through BindMobileActivity, against the stub server.
 * Each test signs in, types a number, asks for a code and waits for the code button's countdown
 * text. It then types a code taken from AccountApi.smsCodeFor and presses bind. Results are read
 * back from StubServer and from the local UserSession.
 */
package com.my.ggjmly.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.ui.usercenter.BindMobileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.server.AccountApi;
import stub.server.StubServer;

public class BindPhoneTest extends AppTestBase {

    @Test
    public void phoneBoundOnServer() {
        login("13800000401");
        String phone = "13900000402";
        BindMobileActivity a = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.phone_et)).setText(phone);
        a.findViewById(R.id.code).performClick();
        android.widget.TextView codeButton = a.findViewById(R.id.code);
        // The button text gaining its countdown prefix is the signal awaited before any code is
        // typed.
        waitFor(() -> codeButton.getText().toString().startsWith("获取验证码("));
        ((EditText) a.findViewById(R.id.code_et)).setText("x" + AccountApi.smsCodeFor(phone));
        a.findViewById(R.id.m_bind_tv).performClick();
        assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);

        ((EditText) a.findViewById(R.id.code_et)).setText(AccountApi.smsCodeFor(phone));
        a.findViewById(R.id.m_bind_tv).performClick();
        waitFor(a::isFinishing);
        // After the right code the page finishes, and both the server record and the local session
        // hold the new number.
        assertEquals(phone, StubServer.userById(UserSession.userId).extra.get("phone"));
        assertEquals(phone, UserSession.getInstance(a).phone);
    }

    @Test
    public void codeBindsOnlyTheNumberItWasSentTo() {
        login("13800000403");
        BindMobileActivity a = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        EditText phone = a.findViewById(R.id.phone_et);
        phone.setText("13900000404");
        a.findViewById(R.id.code).performClick();
        android.widget.TextView codeButton = a.findViewById(R.id.code);
        waitFor(() -> codeButton.getText().toString().startsWith("获取验证码("));
        // The number is changed after the code was sent to the first one, so the code for the
        // first number must not bind the second.
        phone.setText("13900000405");
        ((EditText) a.findViewById(R.id.code_et)).setText(AccountApi.smsCodeFor("13900000404"));
        a.findViewById(R.id.m_bind_tv).performClick();
        waitFor(() -> true);
        assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
        // The account is expected to still hold the number it signed in with, so the refused bind
        // changed nothing on the server.
        assertEquals("13800000403", StubServer.userById(UserSession.userId).extra.get("phone"));
    }
}
