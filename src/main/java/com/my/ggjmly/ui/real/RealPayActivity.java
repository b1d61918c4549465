/*
 * Shows an order's actor, text, fee and state, and starts the WeChat payment through
 * ExportShareHelper. The result arrives as an RxBus "refresh" event. The activity is registered
 * for its whole life, and on the success action it tells other screens to refresh and closes.
 */
package com.my.ggjmly.ui.real;

import android.os.Bundle;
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
import com.my.ggjmly.ui.adapter.RealRecordAdapter;
import com.my.ggjmly.ui.main.BaseActivity;

/**
 * Pays for a real-voice order (extras "type": "make" from MakeActivity or "audition" from
 * TryDialog, and "realInfo"). Paying asks the server for a WeChat order (scene 3), which keeps the
 * order unpaid until the payment's success event comes back.
 */
public class RealPayActivity extends BaseActivity {
    RealInfo realInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_pay);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        // Registered before the pay button exists, so no success event can arrive before the
        // subscriber is in place.
        RxBus.get().register(this);
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
        ((TextView) findViewById(R.id.m_title_tv)).setText("audition".equals(getIntent().getStringExtra("type"))
                ? "试音修改支付" : "订单支付");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.m_anchor_tv)).setText(realInfo.anchorname);
        ((TextView) findViewById(R.id.m_text_tv)).setText(realInfo.text);
        ((TextView) findViewById(R.id.m_fee_tv)).setText("应付：" + AppUtil.formatPrice(realInfo.fee));
        ((TextView) findViewById(R.id.m_state_tv)).setText(RealRecordAdapter.stateOf(realInfo));
        // Passes the activity itself as the third argument, along with the order and the number 3.
        findViewById(R.id.m_pay_tv).setOnClickListener(v ->
                ExportShareHelper.getInstance(this).startRealNamePay(realInfo, 3, this));
    }

    /**
     * Called on the main thread, so the toast and finish are allowed here.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        // Other refresh actions reach this method too, and they are ignored.
        if ("pay_real_success".equals(event.action)) {
            toast("支付成功，主播将尽快为您录制");
            // Tells the work list to reload so it shows the paid order.
            RxBus.get().post("refresh", new RefreshEvent("work_refresh"));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy balances the register in onCreate; without it the bus would
        // keep this closed activity.
        RxBus.get().unregister(this);
    }
}
