/*
 * Collects a username, phone and WeChat value, writes them straight into the shared UserSession
 * and saves it, then runs a bind request. The request callbacks post a message to the handler.
 * Success (what 0) reports through ActionReporter and closes the screen, while failure (what 1)
 * toasts the error and keeps it open. Skip closes the screen without saving.
 */
package com.my.ggjmly.ui.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.my.ggjmly.R;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.pay.wechat.ActionReporter;
import com.my.ggjmly.share.user.BindRequest;
import com.my.ggjmly.ui.main.BaseActivity;

public class UserInoComppleteActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameInput;
    private EditText phoneInput;
    private EditText wechatInput;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ActionReporter.getInstance(UserInoComppleteActivity.this).report("",null);
                    finish();
                    break;
                case 1:
                    Toast.makeText(UserInoComppleteActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    return;
            }
            // Reached by every message but a failure (case 1 returns and keeps the screen open).
            // Case 0 also calls finish itself before reaching this.
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm) {
            // No input is validated, so empty fields are written as they are. The session is saved
            // before the request, so the values stay stored even if binding fails.
            UserSession.getInstance(this).username = usernameInput.getText().toString();
            UserSession.getInstance(this).phone = phoneInput.getText().toString();
            UserSession.getInstance(this).wechat = wechatInput.getText().toString();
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
                    // Failure posts what 1: the error is shown and the screen stays for another try.
                    message.what = 1;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            });
        } else if (id == R.id.skip) {
            // Skip leaves whatever UserSession already holds untouched.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Nothing is preloaded from UserSession, so each field starts empty.
     */
    void initView(){
        setContentView(R.layout.activity_complete_userinfo);
        findViewById(R.id.skip).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        usernameInput = findViewById(R.id.input_username);
        phoneInput = findViewById(R.id.input_phonenm);
        wechatInput = findViewById(R.id.input_wx);
    }
}
