/*
 * Dialog that collects the user's improvement request for a RealInfo order and passes the updated
 * order on to RealPayActivity. setRealInfo must be called before the confirm button is tapped. On
 * confirm, blank input is refused with a toast. Otherwise the RealInfo from the caller is changed
 * in place and sent as an intent extra with type audition, and the dialog closes.
 */
package com.my.ggjmly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.ui.real.RealPayActivity;
import com.my.ggjmly.common.permission.ScreenUtils;

import com.my.ggjmly.common.permission.ToastUtils;
import toolkit.core.util.text.StringUtils;

public class TryDialog extends Dialog implements View.OnClickListener {
    Context context;
    RealInfo realInfo;
    ImageView closeIv;
    TextView sureTv;
    EditText inputEt;
    String demand;

    public TryDialog( Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_sure_tv:
                demand = inputEt.getText().toString();
                if (StringUtils.isBlank(demand)) {
                    ToastUtils.show(context, "请输入改进意见");
                } else {
                    //下一步
                    Intent intent = new Intent();
                    // The trade number is cleared and status set to 1 on the very object handed to
                    // setRealInfo, so any other reference to it sees these changes.
                    realInfo.originTradeNo="";
                    realInfo.status = "1";
                    // note is treated as |-separated fields. With four fields or fewer, the
                    // request is added as a new field; past four, it is joined to the last field
                    // after a semicolon. For example, a|b|c|d with request x gains a fifth field,
                    // and a later request y then gets appended as ;y.
                    if (realInfo.note.split("\\|").length > 4) {
                        realInfo.note += ";" + demand;
                    } else {

                        realInfo.note += "|需求：" + demand;
                    }

                    intent.setClass(context, RealPayActivity.class);
                    intent.putExtra("type", "audition");
                    intent.putExtra("realInfo", realInfo);
                    context.startActivity(intent);
                    dismiss();
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_try);
        // Width is the screen width less the dp2px value for 40dp, leaving a margin on each side.
        getWindow().setLayout(ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context,40f),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        closeIv = findViewById(R.id.m_close_iv);
        sureTv = findViewById(R.id.m_sure_tv);
        inputEt = findViewById(R.id.m_input_et);
        sureTv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
    }

    public void setRealInfo(RealInfo realInfo) {
        this.realInfo = realInfo;
    }
}
