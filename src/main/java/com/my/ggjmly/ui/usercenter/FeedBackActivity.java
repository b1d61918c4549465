/*
 * Sends the trimmed feedback text and contact as "content" and "contact" with request "1060"
 * through AccountRequest. It closes the page on success and shows the server's message on failure.
 */
package com.my.ggjmly.ui.usercenter;

import android.os.Bundle;
import android.widget.EditText;

import com.my.ggjmly.R;
import com.my.ggjmly.ui.main.BaseActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 意见反馈: the text (and an optional contact) is sent to the server ("1060"). */
public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        final EditText contentEt = findViewById(R.id.m_content_et);
        final EditText contactEt = findViewById(R.id.m_contact_et);
        findViewById(R.id.m_submit_tv).setOnClickListener(v -> {
            String content = contentEt.getText().toString().trim();
            // Only the feedback text is required, and whitespace alone counts as empty.
            if (content.isEmpty()) {
                toast("请输入反馈内容");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("content", content);
            // The contact is optional and is sent as an empty string when left blank.
            params.put("contact", contactEt.getText().toString().trim());
            AccountRequest.post(this, "1060", params, new AccountRequest.Callback() {
                @Override
                public void onSuccess(JSONObject reply) {
                    toast("感谢您的反馈");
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
