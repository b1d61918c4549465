/*
 * Deletes the signed-in account once the user confirms. A tap on the delete button is refused with
 * a toast until the agreement box is ticked. After that it posts request "1062" with an empty
 * parameter map through AccountRequest. On success it clears the local session field by field,
 * saves it, posts a "refresh" RxBus event tagged "userinfo" and closes. On failure it toasts the
 * server's message and the screen stays open.
 */
package com.my.ggjmly.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.ui.main.BaseActivity;

import org.json.JSONObject;

import java.util.HashMap;

/** 注销账号: after the user confirms, the server deletes the account ("1062") and the session ends here. */
public class UnregisterActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UnregisterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unregister);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        final CheckBox agreeCb = findViewById(R.id.m_agree_cb);
        findViewById(R.id.m_unregister_tv).setOnClickListener(v -> {
            // The tick is read at the moment of the tap, so unticking the box after a refusal
            // still blocks the request.
            if (!agreeCb.isChecked()) {
                toast("请先确认注销须知");
                return;
            }
            AccountRequest.post(this, "1062", new HashMap<>(), new AccountRequest.Callback() {
                @Override
                public void onSuccess(JSONObject reply) {
                    // userId and sid are static fields of UserSession, while the rest belong to
                    // the instance. All of them are cleared before save() is called.
                    UserSession session = UserSession.getInstance(UnregisterActivity.this);
                    UserSession.userId = "";
                    UserSession.sid = "";
                    session.phone = "";
                    session.username = "";
                    session.nickname = "";
                    session.wechat = "";
                    session.save();
                    // Posted after save(), so a subscriber that reads UserSession at that point
                    // already sees the cleared fields.
                    RxBus.get().post("refresh", new RefreshEvent("userinfo"));
                    toast("账号已注销");
                    finish();
                }

                @Override
                public void onFailed(String message) {
                    toast(message);
                }
            });
        });
    }
}
