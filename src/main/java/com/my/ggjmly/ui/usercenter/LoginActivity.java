/*
 * Signs the user in by phone and SMS code or by WeChat; both paths end in ThirdPartyLoginManager
 * with the same loginCallback. Both buttons first pass through withAgreement, which runs the
 * chosen login once the agreement box is ticked. The SMS path stores the code returned by
 * sendVerifyCode and compares the typed code with it. The WeChat path sends an auth request and
 * waits for the "wx_auth" refresh event, so the page stays registered on RxBus from onCreate to
 * onDestroy.
 */
package com.my.ggjmly.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.ParamInfo;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.dialog.AgreementDialog;
import com.my.ggjmly.login.ThirdPartyLoginManager;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.user.ApiService;
import com.my.ggjmly.ui.main.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 登录: phone + SMS code (the code the server sent is compared here, as BindMobileActivity does) or
 * WeChat (OpenSDK; the answer comes back through wxapi.WXEntryActivity as "wx_auth"). Both sign in
 * through ThirdPartyLoginManager, which saves the session and posts "login". The agreement must be
 * accepted first (AgreementDialog). A new account goes on to UserInoComppleteActivity.
 */
public class LoginActivity extends BaseActivity {
    public static final String WX_APP_ID = "YOUR_WEIXIN_APP_ID";

    private EditText phoneEt;
    private EditText codeEt;
    private TextView codeTv;
    private TextView msgTv;
    private CheckBox agreeCb;
    /**
     * Set by a successful send and empty until then, so no typed code can match before a code was
     * sent.
     */
    private String verifyCode = "";
    /**
     * Seconds left before another code can be requested; tick() counts it down.
     */
    private int countdown;
    /**
     * Main-looper handler that drives the countdown; its callbacks are removed in onDestroy, so
     * tick() stops with the page.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        applyStatusBarFor(findViewById(R.id.head));
        RxBus.get().register(this);
        phoneEt = findViewById(R.id.m_phone_et);
        codeEt = findViewById(R.id.m_code_et);
        codeTv = findViewById(R.id.m_get_code_tv);
        msgTv = findViewById(R.id.m_msg_tv);
        agreeCb = findViewById(R.id.m_agree_cb);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        codeTv.setOnClickListener(v -> sendCode());
        findViewById(R.id.m_login_tv).setOnClickListener(v -> withAgreement(this::loginBySms));
        findViewById(R.id.m_wx_login_tv).setOnClickListener(v -> withAgreement(this::loginByWeixin));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        RxBus.get().unregister(this);
    }

    private void withAgreement(final Runnable next) {
        if (agreeCb.isChecked()) {
            // Already agreed, so the login runs straight away.
            next.run();
            return;
        }
        AgreementDialog dialog = new AgreementDialog(this);
        // Accepting the dialog ticks the box, so the next tap skips the dialog.
        dialog.setCallback(() -> {
            agreeCb.setChecked(true);
            next.run();
        });
        dialog.show();
    }

    private void sendCode() {
        String phone = phoneEt.getText().toString().trim();
        if (!AppUtil.isPhoneNumber(phone)) {
            toast("请输入正确的手机号");
            return;
        }
        // Disabled while the request runs so it cannot be sent twice; a failure turns it back on,
        // while a success leaves it to the countdown.
        codeTv.setEnabled(false);
        new ApiService(this).sendVerifyCode(new HttpCallback() {
            @Override
            public void onSuccess(String code) {
                verifyCode = code;
                toast("验证码已发送!");
                countdown = 60;
                tick();
            }

            @Override
            public void onFailed(String msg) {
                codeTv.setEnabled(true);
                toast(msg);
            }
        }, phone);
    }

    private void tick() {
        // The post-decrement shows 60 first, then 59 down to 1; the call after showing 1 finds 0
        // and restores the button and its text.
        if (countdown <= 0) {
            codeTv.setEnabled(true);
            codeTv.setText(R.string.login_get_code);
            return;
        }
        codeTv.setText("获取验证码(" + countdown-- + "s)");
        handler.postDelayed(this::tick, 1000);
    }

    private void loginBySms() {
        String phone = phoneEt.getText().toString().trim();
        String code = codeEt.getText().toString().trim();
        if (!AppUtil.isPhoneNumber(phone)) {
            toast("请输入正确的手机号");
        } else if (code.isEmpty()) {
            toast("请输入验证码");
        } else if (!code.equals(verifyCode)) {
            msgTv.setText("验证码错误");
            toast("验证码错误");
        } else {
            ThirdPartyLoginManager.getInstance(this).loginBySms(phone, loginCallback);
        }
    }

    private void loginByWeixin() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        // Without the WeChat app no auth request can be sent, so the phone login is suggested.
        if (!api.isWXAppInstalled()) {
            msgTv.setText("未安装微信，请先安装微信或使用手机号登录");
            toast("未安装微信");
            return;
        }
        api.registerApp(WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; the state "login" goes with the request.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // sendReq returns false when the request could not be handed to WeChat.
        if (!api.sendReq(req)) {
            msgTv.setText("无法打开微信，请稍后再试");
        }
    }

    /** WeChat's answer (wxapi.WXEntryActivity): the code signs in as a WeChat account. */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        // Other refresh events share the tag, so only action "wx_auth" with a String payload is
        // treated as the auth code.
        Object code = event.getData();
        if ("wx_auth".equals(event.action) && code instanceof String) {
            ParamInfo info = new ParamInfo();
            info.authtype = "WEIXIN";
            // The auth code fills both authname and authunionid, with a fixed display name and
            // empty password, sex and photo.
            info.authname = (String) code;
            info.authpassword = "";
            info.authunionid = (String) code;
            info.name = "微信用户";
            info.sex = "";
            info.photo = "";
            ThirdPartyLoginManager.getInstance(this).loginByWeixin(info, loginCallback);
        }
    }

    /**
     * Shared by both login paths, so success and failure look the same to the user whichever way
     * they signed in.
     */
    private final ThirdPartyLoginManager.LoginCallback loginCallback = new ThirdPartyLoginManager.LoginCallback() {
        @Override
        public void onSuccess() {
            toast("登录成功");
            // isNewUser is read from the session after the login; the profile page opens on top
            // and this page closes either way.
            if (UserSession.getInstance(LoginActivity.this).isNewUser) {
                startActivity(new Intent(LoginActivity.this, UserInoComppleteActivity.class));
            }
            finish();
        }

        @Override
        public void onFailed(String message) {
            msgTv.setText(message);
            toast(message);
        }
    };
}
