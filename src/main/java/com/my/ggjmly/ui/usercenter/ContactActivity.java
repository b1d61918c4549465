/*
 * Shows the support mailbox and working hours, copies the mailbox to the clipboard on a tap and
 * opens AddGroupActivity for the service chat.
 */
package com.my.ggjmly.ui.usercenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.ui.main.BaseActivity;

/** 联系我们: the support mailbox (copied on a tap) and the customer-service chat (AddGroupActivity). */
public class ContactActivity extends BaseActivity {
    /**
     * Package-visible, so other user-centre classes can use the same mailbox.
     */
    static final String EMAIL = "support@voiceapp.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.m_contact_tv)).setText("客服邮箱：" + EMAIL + "\n工作时间：周一至周五 9:00-18:00");
        findViewById(R.id.m_copy_tv).setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The label "email" only describes the clip; the copied text is the mailbox alone.
            cm.setPrimaryClip(ClipData.newPlainText("email", EMAIL));
            toast("邮箱已复制");
        });
        findViewById(R.id.m_service_tv).setOnClickListener(v -> startActivity(new Intent(this, AddGroupActivity.class)));
    }
}
