/*
 * A ListView adapter over a caller-supplied list of AnchorDetails.AnchorsBean that reuses inflated
 * rows. Each row unwraps the inner anchor and fills the icon, name, description and formatted
 * price. setData only swaps the list, so the caller must call notifyDataSetChanged for the list to
 * redraw.
 */
package com.my.ggjmly.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetails;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.network.util.ImageLoader;

import java.util.List;

/** Rows of real voice actors: picture, name, introduction and price. */
public class AnchorListAdapter extends BaseAdapter {
    private final Activity activity;
    private List<AnchorDetails.AnchorsBean> anchors;

    public AnchorListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<AnchorDetails.AnchorsBean> anchors) {
        this.anchors = anchors;
    }

    @Override
    public int getCount() {
        // A null list, before setData, yields no rows, so getItem and getView are not asked for a
        // position.
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public Object getItem(int position) {
        return anchors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.adapter_real_anchor, parent, false);
        }
        // getAnchor() is used without a null check, so every entry in the list must carry an
        // anchor.
        AnchorDetails.AnchorsBean.AnchorBean anchor = anchors.get(position).getAnchor();
        ImageLoader.with(activity).placeholder(R.mipmap.icon_real_anchor).load(anchor.getIcon())
                .into((ImageView) view.findViewById(R.id.m_icon_iv));
        ((TextView) view.findViewById(R.id.m_name_tv)).setText(anchor.getName());
        ((TextView) view.findViewById(R.id.m_desc_tv)).setText(anchor.getDesc());
        ((TextView) view.findViewById(R.id.m_price_tv)).setText(AppUtil.formatPrice(anchor.getPrice()));
        return view;
    }
}
