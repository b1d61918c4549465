/*
 * Centered dialog for text longer than the trial allows, offering either to pay or to try a
 * shortened preview. The caller sets the text and a callback before showing it. onCreate sizes the
 * window and picks the try button's label by comparing the text length with the limit from
 * AppContextHolder. Paying opens ChargeActivity with index 1, trying runs the callback, and each
 * of the three buttons closes the dialog.
 */
package com.my.ggjmly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.common.callback.ActionCallback;
import com.my.ggjmly.common.Analytics.AppContextHolder;
import com.my.ggjmly.common.permission.ScreenUtils;
import com.my.ggjmly.ui.usercenter.ChargeActivity;

public class TextLimitDialog extends Dialog implements View.OnClickListener {
    Context context;
    ImageView closeIv;
    TextView payTv,tryTv;
    String text;
    ActionCallback callback;

    public TextLimitDialog( Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_pay_tv:
                Intent intent = new Intent(context, ChargeActivity.class);
                intent.putExtra("index", 1);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.m_try_tv:
                // The callback must be set through setCallback first; it runs before dismiss.
                callback.onAction();
                dismiss();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_limit);
        // Width is the screen width less the dp2px value for 80dp; if that value is 240 on a
        // 1080px-wide screen, the dialog is 840px wide.
        getWindow()
                .setLayout(ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 80f),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        closeIv = findViewById(R.id.m_close_iv);
        tryTv = findViewById(R.id.m_try_tv);
        payTv = findViewById(R.id.m_pay_tv);
        LinearLayout rootLl = findViewById(R.id.m_root_ll);
        int length=AppContextHolder.getInstance(context).getMaxTextLength();
        // text must be set before show, because its length is read here. With a limit of 300, a
        // 450-character text labels the button with 300, and text at or under the limit gets the
        // plain label.
        if (text.length()>length){
            tryTv.setText("试听"+length+"字");
        }else {
            tryTv.setText("去试听");
        }

        closeIv.setOnClickListener(this);
        payTv.setOnClickListener(this);
        tryTv.setOnClickListener(this);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

}
