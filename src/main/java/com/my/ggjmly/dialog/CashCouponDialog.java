/*
 * Bottom dialog where the user types a redemption code and exchanges it. A tap on the pay button
 * first checks that the code is not blank. A logged-in user then starts the exchange; anyone else
 * gets a ConfirmDialog that leads to the login screen. exchangeCoupon shows a progress spinner and
 * passes the code to Request.exchange from an AsyncTask. Both outcomes show a toast, close the
 * spinner and close this dialog. Toasts go through the ToastHost interface that this class
 * implements.
 */
package com.my.ggjmly.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ggjmly.ActivityStackManager;
import com.my.ggjmly.R;
import com.my.ggjmly.util.ToastHost;
import com.my.ggjmly.util.ToastUtil;
import com.my.ggjmly.common.http.Request;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.pay.wechat.ActionReporter;
import com.my.ggjmly.network.core.UserSession;

import com.my.ggjmly.common.permission.ToastUtils;
import toolkit.core.util.text.StringUtils;

public class CashCouponDialog extends Dialog implements View.OnClickListener, ToastHost {
    Context context;
    EditText couponEt;
    ImageView closeIv;
    TextView payTv;
    /**
     * Created by exchangeCoupon and closed by either exchange callback; it stays null until the
     * first exchange starts.
     */
    ProgressDialog progressDialog;

    public CashCouponDialog( Context context) {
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
                // Input that StringUtils.isBlank rejects stops here with a toast and leaves the
                // dialog open, so the user can type again.
                if (StringUtils.isBlank(couponEt.getText().toString())) {
                    ToastUtils.show(context, "请输入兑换码号");
                } else {
                    if (UserSession.getInstance(context).isLogin()){
                        exchangeCoupon();
                    }else {
                        // A user who is not logged in is asked to log in instead. Confirming
                        // opens the login screen.
                        ConfirmDialog dialog = new ConfirmDialog(context,"温馨提示","您尚未登录，请先登录!","登录","取消");
                        dialog.setListener(new DialogCallback.Listener() {
                            @Override
                            public void onConfirm() {
                                // openLogin takes an Activity. When this dialog was built with
                                // another Context, it uses the top of the activity stack.
                                if (context instanceof Activity) {
                                    AppUtil.openLogin(((Activity) context));
                                } else {
                                    AppUtil.openLogin(ActivityStackManager.getInstance().getTopActivity());
                                }
                            }

                            @Override
                            public void onCancel() {
                                // Cancel closes only the prompt; this coupon dialog stays open and
                                // keeps the typed code.
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cash_coupon);
        Window window = getWindow();
        if (window != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomAnimStyle);
            window.setGravity(Gravity.BOTTOM);
        }
        couponEt = findViewById(R.id.m_coupon_et);
        closeIv = findViewById(R.id.m_close_iv);
        payTv = findViewById(R.id.m_pay_tv);
        payTv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
    }

    private void exchangeCoupon() {
        // Shown before the task starts, so the spinner is already up while the request runs.
        progressDialog = ProgressDialog.show(context, null, "兑换中，请稍候...");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // The result reaches the dialog only through the Callback; the task itself returns
                // null and that value carries nothing.
                new Request(context)
                        .exchange(new Request.Callback() {
                            @Override
                            public void onFailed(String info) {
                                // Failure shows the message from the request and still closes both
                                // dialogs, so the user must reopen this dialog to try another
                                // code.
                                toast(info);
                                progressDialog.dismiss();
                                dismiss();
                            }

                            @Override
                            public void onSuccess(int newc) {
                                toast("兑换成功");
                                ActionReporter.getInstance(context).report("", null);
                                progressDialog.dismiss();
                                dismiss();
                            }
                        }, couponEt.getText().toString());
                return null;
            }
        }.execute();
    }

    @Override
    public void toast(CharSequence msg) {
        // Routed through ToastUtil with this dialog as the ToastHost.
        ToastUtil.show(this, msg);
    }
}
