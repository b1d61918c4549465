/*
 * Fills a grid of paid plans, one row per ChargeInfo, with a readable length and the promotion
 * price. The caller sets the list with setData and sets the two public indexes directly, then
 * refreshes the grid; getView reads both indexes on every bind.
 */
package com.my.ggjmly.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.ChargeInfo;

import java.util.List;

/**
 * The VIP plans grid (VipPayFragment): length and price; the selected plan is highlighted,
 * maxIndex is the longest plan (marked "推荐").
 */
public class PriceAdapter extends BaseAdapter {
    private final Activity activity;
    private List<ChargeInfo> data;
    /**
     * Defaults to 0, so the first plan is highlighted until the caller sets another index.
     */
    public int selectedIndex;
    /**
     * -1 matches no position, so no row gets the suffix.
     */
    public int maxIndex = -1;

    public PriceAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<ChargeInfo> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.adapter_price, parent, false);
        }
        ChargeInfo info = data.get(position);
        int days = info.getQuantityInt();
        // Integer division by 360 or 30 picks the largest unit, so 720 gives "2年", 400 gives "1年",
        // 90 gives "3个月", 10 gives "10天", and 10800 or more gives "永久会员".
        String name = days >= 360 * 30 ? "永久会员" : days >= 360 ? days / 360 + "年" : days >= 30 ? days / 30 + "个月" : days + "天";
        ((TextView) view.findViewById(R.id.m_name_tv)).setText(position == maxIndex ? name + "(推荐)" : name);
        ((TextView) view.findViewById(R.id.m_price_tv)).setText("￥" + info.getPromotionPrice());
        view.setBackgroundColor(position == selectedIndex ? 0xFFFFF3E0 : 0xFFFFFFFF);
        return view;
    }
}
