/*
 * Shows one real-voice order read from the "realInfo" extra. The status text comes from
 * RealRecordAdapter.stateOf. The export and retry actions appear only once the order has a result
 * URL.
 */
package com.my.ggjmly.ui.real;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.dialog.TryDialog;
import com.my.ggjmly.ui.adapter.RealRecordAdapter;
import com.my.ggjmly.ui.exportshare.ExportActivity;
import com.my.ggjmly.ui.main.BaseActivity;

/**
 * One real-voice order (extra "realInfo"). A finished one can be exported, or sent back with a
 * wish for changes (TryDialog).
 */
public class OrderDetailsActivity extends BaseActivity {
    RealInfo realInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        // There is no null check, so every caller must pass the order.
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
        ((TextView) findViewById(R.id.m_title_tv)).setText("订单详情");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.m_anchor_tv)).setText("主播：" + realInfo.anchorname);
        ((TextView) findViewById(R.id.m_trade_no_tv)).setText("订单号：" + realInfo.out_trade_no);
        ((TextView) findViewById(R.id.m_fee_tv)).setText("金额：" + AppUtil.formatPrice(realInfo.fee));
        ((TextView) findViewById(R.id.m_status_tv)).setText("状态：" + RealRecordAdapter.stateOf(realInfo));
        ((TextView) findViewById(R.id.m_text_tv)).setText(realInfo.text);
        ((TextView) findViewById(R.id.m_note_tv)).setText(realInfo.note);
        // An order counts as done only when its result URL is set; without one, neither action can
        // be reached.
        boolean done = !TextUtils.isEmpty(realInfo.resulturl);
        View export = findViewById(R.id.m_export_tv);
        export.setVisibility(done ? View.VISIBLE : View.GONE);
        // Hands the order to ExportActivity under the "real" kind.
        export.setOnClickListener(v -> ExportActivity.launch(this, "real", realInfo));
        View retry = findViewById(R.id.m_try_tv);
        retry.setVisibility(done ? View.VISIBLE : View.GONE);
        // A new TryDialog is built on every tap and given this same order object.
        retry.setOnClickListener(v -> {
            TryDialog dialog = new TryDialog(this);
            dialog.setRealInfo(realInfo);
            dialog.show();
        });
    }
}
