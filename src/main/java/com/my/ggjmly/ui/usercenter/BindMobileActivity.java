/*
 * Lets the user bind a phone number in two steps: the code button validates the number and asks
 * the server for a verification code, then the bind button compares the typed code with the one
 * the server returned and only then sends the bind request. Network callbacks reach the screen
 * through a Handler (what 0 means the code was sent, 1 means show the error text in obj), which
 * also runs the countdown that locks the code button. On success the session is saved, a refresh
 * event is posted and the screen closes; skip and back close it without binding.
 */
package com.my.ggjmly.ui.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.share.http.FailureHandler;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.pay.wechat.ActionReporter;
import com.my.ggjmly.share.user.ApiService;
import com.my.ggjmly.share.user.BindRequest;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.ui.main.BaseActivity;

import toolkit.core.util.text.StringUtils;
import common.common.config.Prefs;
import com.my.ggjmly.common.permission.ToastUtils;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener{

    TextView titleView;
    EditText phoneEdit;
    EditText codeEdit;
    TextView bindView;
    TextView skipView;
    TextView codeButton;
    String status;
    /**
     * verifyCode is the code string returned by the server and stays null until a send succeeds,
     * so binding is refused before any code has arrived.
     */
    String phone,verifyCode,inputCode;
    /** The number the last code was sent to: the code binds only that number. */
    String codePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        applyStatusBarFor(findViewById(R.id.head));
        getIntent().getStringExtra("type");
        status = getIntent().getStringExtra("status");
        titleView = findViewById(R.id.title);
        phoneEdit = findViewById(R.id.phone_et);
        codeEdit = findViewById(R.id.code_et);
        codeButton = findViewById(R.id.code);
        skipView = findViewById(R.id.m_skip_tv);
        bindView = findViewById(R.id.m_bind_tv);

        titleView.setText("手机绑定");
        // Seconds shown on the locked code button; every finished cycle resets it to 60 again.
        countdown = 60;
        // Skipping is only offered when no status was passed in
        if(StringUtils.isEmpty(status)){
            skipView.setVisibility(View.VISIBLE);
        }else {
            skipView.setVisibility(View.GONE);
            // The "isBind" flag is set here when a status is passed in and cleared again after a
            // successful bind.
            Prefs.put(this,"isBind",true);
        }
        skipView.setText("跳过");

        findViewById(R.id.back).setOnClickListener(this);
        codeButton.setOnClickListener(this);
        bindView.setOnClickListener(this);
        skipView.setOnClickListener(this);
    }

    private int countdown;

    private void bindMobile(){
        // The phone is written to the shared UserSession before the request is made, but the
        // session is saved only in onSuccess.
        final UserSession session = UserSession.getInstance(this);
        session.phone = phone;
        BindRequest request = new BindRequest(this);
        request.bind(new BindRequest.Callback() {
            @Override
            public void onFailed(String msg) {
                Message message = new Message();
                message.what = 1;
                message.obj = msg;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String result) {
                // A non-empty status after this point marks the bind as completed.
                status = "onSuccess";
                UserSession.getInstance(BindMobileActivity.this).save();
                Prefs.put(BindMobileActivity.this,"isBind",false);
                ActionReporter.getInstance(BindMobileActivity.this).report("",null);
                RxBus.get().post("refresh",new RefreshEvent("login_complete"));
                finish();
            }
        });
    }

    private void startCountdown(){
        codeButton.setClickable(false);
        codeButton.setText("获取验证码(" + String.valueOf(countdown) + "s)");
        codeButton.setTextColor(getResources().getColor(R.color.color_999999));
        // Only the first tick is scheduled here; countdownTask reschedules itself.
        handler.postDelayed(countdownTask,1000);
    }

    private void requestVerifyCode(){
        // Captured locally because the phone field is overwritten on every click, so a number
        // typed while the request is in flight cannot be paired with this code.
        final String sentTo = phone;
        ApiService apiService = new ApiService(BindMobileActivity.this);
        apiService.sendVerifyCode(new HttpCallback() {
            @Override
            public void onFailed(String msg) {
                Message message = new Message();
                message.obj = msg;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String response) {
                verifyCode = response;
                codePhone = sentTo;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // This failure path shows no toast of its own and leaves the countdown unstarted,
                // so the button stays usable.
                FailureHandler.handleFailure(this, errorCode, errorMessage);
            }
        },phone);
    }

    @SuppressLint("HandlerLeak")
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    ToastUtils.show(BindMobileActivity.this,"验证码已发送!");
                    startCountdown();
                    break;
                case 1:
                    String message = (String) msg.obj;
                    ToastUtils.show(BindMobileActivity.this,message);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Trace from 60: startCountdown shows "60s", ticks show 59 down to 0, and the tick that takes
     * countdown to -1 restores the label, resets to 60 and re-enables the button, about 61 seconds
     * in all.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown -- ;
            if(countdown >= 0){
                codeButton.setText("获取验证码(" + String.valueOf(countdown) + "s)");
                codeButton.setTextColor(getResources().getColor(R.color.color_999999));
                handler.postDelayed(this,1000);
            }else {
                codeButton.setText("获取验证码");
                countdown = 60;
                codeButton.setClickable(true);
                codeButton.setTextColor(getResources().getColor(R.color.delay_circle));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null token removes every pending message and the self-posting countdownTask, so
        // nothing touches the views after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed(), so the same report as the back and skip buttons is
        // still sent when the system back key closes the screen.
        ActionReporter.getInstance(this).report("",null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
            // Deliberate fall-through: the back arrow and skip share the same report-and-close
            // path.
            case R.id.m_skip_tv:
                ActionReporter.getInstance(this).report("",null);
                finish();
                break;
            case R.id.m_bind_tv:
                phone = phoneEdit.getText().toString();
                inputCode = codeEdit.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    ToastUtils.show(BindMobileActivity.this,"请输入手机号!");
                }else if(TextUtils.isEmpty(inputCode)){
                    ToastUtils.show(BindMobileActivity.this,"请输入验证码!");
                }else {
                    // Both the code and the number must match the last successful send; since a
                    // code is only sent to a number that passed isPhoneNumber, this also checks
                    // the format here.
                    if(!inputCode.equals(verifyCode) || !phone.equals(codePhone)){
                        ToastUtils.show(BindMobileActivity.this,"验证码不正确!");
                    }else {
                        bindMobile();
                    }
                }
                break;
            case R.id.code:
                phone = phoneEdit.getText().toString();
                if(StringUtils.isEmpty(phone)){
                    ToastUtils.show(BindMobileActivity.this,"请输入手机号!");
                }else if(!AppUtil.isPhoneNumber(phone)){
                    ToastUtils.show(BindMobileActivity.this,"手机号格式不正确!");
                }else {
                    requestVerifyCode();
                }
                break;
            default:
                break;
        }
    }

}
