/*
 * Shows a membership prompt dialog whose title is built from the app name and whose width is the
 * screen width less a margin. It routes three tappable views through one click handler. Close only
 * dismisses, the coin view opens the task center, and the pay view opens the charge screen with an
 * "index" extra of 0. Each navigation starts its activity from the host context first and then
 * dismisses.
 */
package com.my.ggjmly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.common.permission.ScreenUtils;
import com.my.ggjmly.ui.usercenter.ChargeActivity;
import com.my.ggjmly.ui.usercenter.TaskCenterActivity;

/**
 * 会员说明弹窗
 */
public class JoinVipDialog extends Dialog implements View.OnClickListener {

    /**
     * The context passed to the constructor, used to measure the screen, read the app name string
     * and start the target activities.
     */
    Context hostContext;
    TextView titleView;
    ImageView closeIcon;
    TextView payView;

    public JoinVipDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.hostContext = context;
    }

    @Override
    public void onClick(View view) {
        // A fresh Intent is built on every click, but only the two navigation branches give it a
        // target class and start it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_coin_tv:
                intent.setClass(hostContext, TaskCenterActivity.class);
                hostContext.startActivity(intent);
                dismiss();
                break;
            case R.id.m_pay_tv:
                intent.setClass(hostContext, ChargeActivity.class);
                intent.putExtra("index", 0);
                hostContext.startActivity(intent);
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_join_vip);
        Window window = this.getWindow();
        int width = ScreenUtils.getScreenWidth(hostContext);
        // The width is the full screen width minus whatever dp(80) returns, and the height follows
        // the layout content.
        window.setLayout(width - ScreenUtils.dp(80), ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = findViewById(R.id.m_title_tv);
        closeIcon = findViewById(R.id.m_close_iv);
        payView = findViewById(R.id.m_pay_tv);
        titleView.setText("欢迎加入" + hostContext.getString(R.string.app_name) + "会员");
        closeIcon.setOnClickListener(this);
        payView.setOnClickListener(this);
        // The coin view is not kept in a field because only its click listener is needed.
        findViewById(R.id.m_coin_tv).setOnClickListener(this);
    }
}
