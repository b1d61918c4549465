/*
 * Shows a modal agreement prompt: close dismisses it, the agreement link opens HelpActivity with a
 * title and URL, and confirm runs the caller's ActionCallback, then dismisses. Callers must call
 * setCallback before confirm can be tapped.
 */
package com.my.ggjmly.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.ggjmly.R;
import com.my.ggjmly.common.callback.ActionCallback;
import com.my.ggjmly.ui.usercenter.HelpActivity;

public class ShowVipXieyiDialog extends Dialog {
    Context context;
    ActionCallback callback;

    public ShowVipXieyiDialog(Context context) {
        // The context is kept for HelpActivity.start, which casts it to Activity, so it must be an
        // Activity.
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_xieyi);
        // Binding must follow setContentView because the generated binder looks up the three views
        // in the inflated layout.
        ButterKnife.bind(this);
    }


    @OnClick({R.id.m_cancle_iv, R.id.m_xieyi_tv, R.id.m_sure_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_cancle_iv:
                dismiss();
                break;
            case R.id.m_xieyi_tv:
                HelpActivity.start((Activity) context, "会员协议", "http://www.agreements.example/newapp/default/#/pages/agreement/agreement?app=广告叫卖录音&c=示例科技&type=py&abb=示例");
                break;
            case R.id.m_sure_tv:
                // The callback runs before dismiss, and a null callback throws here.
                callback.onAction();
                dismiss();
                break;
        }
    }

    public void setCallback(ActionCallback callback) {
        this.callback=callback;
    }
}
