/*
 * Lists one category's text samples with title, voice name and text, and hands the chosen sample's
 * text and id to a listener. The listener is read at click time, so it may be set after the list
 * is shown.
 */
package com.my.ggjmly.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.TextSamples;

import java.util.List;

/** Text samples of one category: title, voice and text; "使用" hands the text on. */
public class TextSamplesTabAdapter extends BaseAdapter {
    /** data is the sample text; text samples are free, so price is "0". */
    public interface OnSampleClickListener {
        void onSampleClick(String data, String price, String id);
    }

    private final Activity activity;
    private List<TextSamples.ItemsBean> items;
    private OnSampleClickListener listener;

    public TextSamplesTabAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<TextSamples.ItemsBean> items) {
        this.items = items;
    }

    public void setOnSampleClickListener(OnSampleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getView index items without a null check, but getCount returns 0 while items
        // is null, so the list does not ask for rows before setData.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.adapter_text_sample, parent, false);
        }
        final TextSamples.ItemsBean item = items.get(position);
        ((TextView) view.findViewById(R.id.m_title_tv)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.m_anchor_tv)).setText(item.getAnchorname());
        ((TextView) view.findViewById(R.id.m_text_tv)).setText(item.getText());
        // Set on every bind, so a recycled row passes the item it currently shows.
        view.findViewById(R.id.m_use_tv).setOnClickListener(v -> {
            if (listener != null) {
                // Passes the text, a fixed price of "0" and the item id, in that order.
                listener.onSampleClick(item.getText(), "0", item.getId());
            }
        });
        return view;
    }
}
