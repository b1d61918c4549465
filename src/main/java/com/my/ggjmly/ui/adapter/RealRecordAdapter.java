/*
 * Lists the user's voice orders from a RealInfo list, with the order state worked out from the
 * paid amount and the result URL. Taps on the export control go to one listener. The listener is
 * read when the control is clicked, not when the row is bound, so it can be set or replaced after
 * the list is shown.
 */
package com.my.ggjmly.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.common.permission.AppUtil;

import java.util.List;

/**
 * The user's real-voice orders: voice actor, text, price and state. A finished order (its
 * recording is there) offers "导出", which goes to the OnItemClickListener.
 */
public class RealRecordAdapter extends BaseAdapter {
    public interface OnItemClickListener {
        void onItemClick(RealInfo realInfo);
    }

    private final Context context;
    private List<RealInfo> orders;
    private OnItemClickListener listener;

    public RealRecordAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<RealInfo> orders) {
        this.orders = orders;
    }

    /** "待支付" until something is paid, "制作中" until the recording is there, then "已完成". */
    public static String stateOf(RealInfo info) {
        // An empty paid value or one at or below zero counts as unpaid; for example "0.00" gives
        // "待支付", while "9.9" with no resulturl gives "制作中".
        if (TextUtils.isEmpty(info.paid) || Double.parseDouble(info.paid) <= 0) {
            return "待支付";
        }
        return TextUtils.isEmpty(info.resulturl) ? "制作中" : "已完成";
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_real_record, parent, false);
        }
        final RealInfo info = orders.get(position);
        ((TextView) view.findViewById(R.id.m_anchor_tv)).setText(info.anchorname);
        ((TextView) view.findViewById(R.id.m_text_tv)).setText(info.text);
        ((TextView) view.findViewById(R.id.m_fee_tv)).setText(AppUtil.formatPrice(info.fee));
        ((TextView) view.findViewById(R.id.m_status_tv)).setText(stateOf(info));
        View export = view.findViewById(R.id.m_export_tv);
        // The control is visible whenever resulturl is non-empty, whatever the paid value is.
        export.setVisibility(TextUtils.isEmpty(info.resulturl) ? View.GONE : View.VISIBLE);
        // The click handler is set again on every bind, so a recycled row always exports the order
        // it now shows, not the order it showed before.
        export.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(info);
            }
        });
        return view;
    }
}
