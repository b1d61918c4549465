/*
 * Bottom-sheet dialog that asks the user to accept the service terms and the privacy policy.
 * onCreate loads the layout, stretches the window to full width at the foot of the screen with a
 * slide animation, and sends the clicks of all four views to onClick. Each of the two text links
 * opens HelpActivity with a title and a page address. Agreeing runs the callback passed to
 * setCallback and then closes the dialog.
 */
package com.my.ggjmly.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.common.callback.ActionCallback;
import com.my.ggjmly.ui.usercenter.HelpActivity;

public class AgreementDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView userStatementTv, privacyTv, agreeTv;
    ImageView closeIv;
    /**
     * Runs when the user agrees; setCallback has to be called before the dialog is shown, because
     * the agree branch calls it without a check.
     */
    ActionCallback callback;

    public AgreementDialog( Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_privacy_tv:
                // The context is cast to Activity, so the dialog must be built with an Activity
                // for either document link to open.
                HelpActivity.start((Activity) context,context.getString(R.string.app_name)+"隐私政策","https://www.app-docs.example/newapp/default/#/pages/privacy/py/privacy?app=广告叫卖录音&c=示例科技&type=py&abb=示例&appid=YOUR_APP_ID");
                break;
            case R.id.m_user_statement_tv:
                HelpActivity.start((Activity) context,"用户服务条款","http://www.app-docs.example/newapp/default/#/?app=广告叫卖录音&c=示例科技&type=py&abb=示例");
                break;
            case R.id.m_agree_tv:
                // The callback runs before dismiss, so it runs while the dialog is still showing.
                callback.onAction();
                dismiss();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agree_login);
        Window window=getWindow();
        if (window != null) {
            // Full width and content height; with BOTTOM gravity below, this holds the dialog as a
            // sheet along the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomAnimStyle);
            window.setGravity(Gravity.BOTTOM);
        }
        closeIv = findViewById(R.id.m_close_iv);
        userStatementTv = findViewById(R.id.m_user_statement_tv);
        privacyTv = findViewById(R.id.m_privacy_tv);
        agreeTv = findViewById(R.id.m_agree_tv);
        closeIv.setOnClickListener(this);
        userStatementTv.setOnClickListener(this);
        privacyTv.setOnClickListener(this);
        agreeTv.setOnClickListener(this);
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }
}
