/*
 * Shows the signed-in user's stored profile and lets the user edit the username, save it together
 * with the phone and WeChat values back to the shared UserSession, or log out. initView fills the
 * views from UserSession on creation, and onClick dispatches the buttons. On confirm it validates
 * input before saveUserInfo persists the session and starts a bind request, whose result comes
 * back through the handler as a toast. Logout goes through ActionReporter; only on success does it
 * drop third-party authorizations, wipe UserSession and AppPrefs, post a refresh event and close
 * the screen.
 */
package com.my.ggjmly.ui.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.pay.wechat.ActionReporter;
import com.my.ggjmly.share.user.BindRequest;
import com.my.ggjmly.ui.main.BaseActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import com.my.ggjmly.common.permission.ToastUtils;
import toolkit.core.util.text.StringUtils;

/**
 * 查看用户信息页面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameInput;
    private TextView phoneView;
    private TextView wechatView;
    /**
     * Filled from the views when confirm is pressed; phone is also set in initView, to null when
     * no number is stored.
     */
    String username;
    String phone;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(UserInfoActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(UserInfoActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                //清除登录信息,退出当前账号
                unbindOauthAccounts();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                //保存修改信息,以及用户的手机号
                phone = phoneView.getText().toString();
                username = usernameInput.getText().toString();
                if(phone.equals("绑定手机号")){
                    phone = "";
                }
                if(StringUtils.isEmpty(phone)){
                    ToastUtils.show(this,"请输入手机号");
                    // break leaves the switch, so saveUserInfo is skipped; the phone is checked
                    // before the username.
                    break;
                }
                if(StringUtils.isEmpty(username)){
                    ToastUtils.show(this,"请输入用户名");
                    break;
                }
                saveUserInfo();
                break;
            case R.id.phonenm:
                Intent intent = new Intent();
                // Reached only when initView found no stored phone, since that is the only time
                // the phone view gets this listener; the session's bindType is passed on as the
                // type extra.
                String type = UserSession.getInstance(this).bindType;
                intent.setClass(UserInfoActivity.this, BindMobileActivity.class);
                intent.putExtra("type",type);
                startActivity(intent);
                // This screen is finished, so backing out of the bind screen does not return to it
                // with the old values.
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Writes the edited values into the shared UserSession and saves them before BindRequest runs,
     * then sends the result as a what 0 message so the handler toasts it; success and failure
     * differ only in the text. Relies on onClick having set phone.
     */
    public void saveUserInfo(){
        UserSession.getInstance(this).username = usernameInput.getText().toString();
        UserSession.getInstance(this).phone = phone;
        UserSession.getInstance(this).wechat = wechatView.getText().toString();
        UserSession.getInstance(this).save();
        new BindRequest(this).bind(new BindRequest.Callback() {
            @Override
            public void onSuccess(String msg) {
                Message message = new Message();
                message.what = 0;
                message.obj = msg;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(String msg) {
                Message message = new Message();
                message.what = 0;
                message.obj = msg;
                handler.sendMessage(message);
            }
        });
    }

    void initView(){
        setContentView(R.layout.activity_userinfo);
        findViewById(R.id.skip).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        usernameInput = findViewById(R.id.username);
        phoneView = findViewById(R.id.phonenm);
        wechatView = findViewById(R.id.wx);
        // A null session value is shown as empty text.
        usernameInput.setText(UserSession.getInstance(this).username == null ? "":UserSession.getInstance(this).username);
        // With no stored phone the view shows the bind prompt and becomes clickable to open
        // BindMobileActivity, and phone is reset to null.
        if (StringUtils.isEmpty(UserSession.getInstance(this).phone)) {
            phoneView.setText("绑定手机号");
            phoneView.setOnClickListener(this);
            phone = null;
        } else {
            phone = UserSession.getInstance(this).phone;
            phoneView.setText(phone);
        }
        wechatView.setText(UserSession.getInstance(this).wechat == null ? "":UserSession.getInstance(this).wechat);
    }

    /**
     * 清除登录态
     */
    public void unbindOauthAccounts() {
        // Nothing is cleared locally unless logout reports success; on failure only its message is
        // toasted and the screen stays open.
        ActionReporter
                .getInstance(this)
                .logout(new ActionReporter.Callback() {
                    @Override
                    public void onFailed(String msg) {
                        Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                        //解绑第三方授权
                        UMShareAPI.get(UserInfoActivity.this).deleteOauth(UserInfoActivity.this, SHARE_MEDIA.WEIXIN, null);
                        UMShareAPI.get(UserInfoActivity.this).deleteOauth(UserInfoActivity.this, SHARE_MEDIA.QQ, null);
                        //清空保存用户数据
                        UserSession.getInstance(UserInfoActivity.this).username = "";
                        UserSession.getInstance(UserInfoActivity.this).openId = "";
                        // loginType becomes 2 in the session while the preference copy is set to
                        // "-1" below.
                        UserSession.getInstance(UserInfoActivity.this).loginType = 2;
                        UserSession.getInstance(UserInfoActivity.this).unionId = "";
                        UserSession.getInstance(UserInfoActivity.this).phone = "";
                        UserSession.getInstance(UserInfoActivity.this).wechat = "";
                        UserSession.getInstance(UserInfoActivity.this).qq = "";
                        UserSession.getInstance(UserInfoActivity.this).expireTime = 0;
                        UserSession.getInstance(UserInfoActivity.this).avatar = "";
                        UserSession.getInstance(UserInfoActivity.this).nickname = "";
                        UserSession.getInstance(UserInfoActivity.this).gender ="";
                        UserSession.getInstance(UserInfoActivity.this).city ="";
                        UserSession.getInstance(UserInfoActivity.this).province ="";
                        UserSession.getInstance(UserInfoActivity.this).birthday ="";
                        UserSession.getInstance(UserInfoActivity.this).nickname = "";
                        UserSession.getInstance(UserInfoActivity.this).phoneCache = "";
                        UserSession.getInstance(UserInfoActivity.this).wechatCache = "";
                        UserSession.getInstance(UserInfoActivity.this).tags = new ArrayList<>();
                        UserSession.getInstance(UserInfoActivity.this).birthday = "";
                        AppPrefs.getInstance().setUsername("");
                        AppPrefs.getInstance().setLoginType("-1");
                        AppPrefs.getInstance().setToken("");
                        AppPrefs.getInstance().setUserId("-1");
                        // save runs after every field is reset and before the refresh event, so
                        // handlers of the refresh tag read the cleared session.
                        UserSession.getInstance(UserInfoActivity.this).save();
                        //发送刷新事件
                        RefreshEvent refreshEvent = new RefreshEvent("userinfo");
                        RxBus.get().post("refresh", refreshEvent);
                        //清除用户ID
                        new CryptographicUtils().setUserId("", UserInfoActivity.this);
                        // The screen closes only after all clearing steps have run.
                        finish();
                    }
                });
    }
}
