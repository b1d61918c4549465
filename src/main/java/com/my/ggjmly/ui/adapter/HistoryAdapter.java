/*
 * Shows one row per PersonalInfo record, with its time and its content after a fixed label,
 * recycling each row's views through a ViewHolder kept in the view's tag. setData replaces the
 * list without redrawing, so notifyDataSetChanged must follow for the rows to change.
 */
package com.my.ggjmly.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.PersonalInfo;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    /**
     * Null until setData; getCount then reports zero rows.
     */
    List<PersonalInfo>data;
    Context context;

    public HistoryAdapter(Context context) {
        this.context=context;
    }

    @Override
    public int getCount() {
        return data==null?0:data.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view already carries its holder in its tag, so inflation and binding run only
        // for new rows.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_history, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.mTimeTv.setText(data.get(position).time);
        holder.mContentTv.setText("收集内容："+data.get(position).content);
        return view;
    }

    static class ViewHolder {
        @BindView(R.id.m_time_tv)
        TextView mTimeTv;
        @BindView(R.id.m_content_tv)
        TextView mContentTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void setData(List<PersonalInfo> data) {
        this.data = data;
    }
}
