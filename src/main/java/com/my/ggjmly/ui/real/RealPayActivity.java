package com.my.ggjmly.ui.real;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.pay.wechat.ExportShareHelper;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.user.OrderSubmitter;
import com.my.ggjmly.ui.adapter.RealRecordAdapter;
import com.my.ggjmly.ui.main.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for a real-voice order (extras "type": "make", "audition" or "pay", and "realInfo"). The
 * order is first handed to the server (request 1082, type "4"), which keeps it unpaid; the WeChat
 * payment then runs through ExportShareHelper (scene 3), whose success event marks the end here.
 */
public class RealPayActivity extends BaseActivity {
    RealInfo realInfo;
    String type;
    TextView stateTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_pay);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        RxBus.get().register(this);
        type = getIntent().getStringExtra("type");
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
        ((TextView) findViewById(R.id.m_title_tv)).setText("audition".equals(type) ? "试音修改支付" : "订单支付");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.m_anchor_tv)).setText(realInfo.anchorname);
        ((TextView) findViewById(R.id.m_text_tv)).setText(realInfo.text);
        ((TextView) findViewById(R.id.m_fee_tv)).setText("应付：" + AppUtil.formatPrice(realInfo.fee));
        stateTv = findViewById(R.id.m_state_tv);
        stateTv.setText(RealRecordAdapter.stateOf(realInfo));
        findViewById(R.id.m_pay_tv).setOnClickListener(this::pay);
    }

    private void pay(View view) {
        if (!TextUtils.isEmpty(realInfo.out_trade_no) && !"audition".equals(type)) {
            startPay();
            return;
        }
        new OrderSubmitter(this).reportOrder("4", realInfo, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                String tradeNo;
                try {
                    tradeNo = new JSONObject(result).optString("out_trade_no");
                } catch (JSONException e) {
                    tradeNo = "";
                }
                realInfo.out_trade_no = tradeNo;
                runOnUiThread(() -> {
                    stateTv.setText("订单已提交，" + RealRecordAdapter.stateOf(realInfo));
                    RxBus.get().post("refresh", new RefreshEvent("work_refresh"));
                    startPay();
                });
            }

            @Override
            public void onFailed(String message) {
                runOnUiThread(() -> toast(message));
            }
        });
    }

    private void startPay() {
        ExportShareHelper.getInstance(this).startRealNamePay(realInfo, 3, this);
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        if ("pay_real_success".equals(event.action)) {
            toast("支付成功，主播将尽快为您录制");
            RxBus.get().post("refresh", new RefreshEvent("work_refresh"));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }
}
