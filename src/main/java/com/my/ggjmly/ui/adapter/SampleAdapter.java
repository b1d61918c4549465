/*
 * Serves two kinds of sample rows from one untyped list, picked by the type fixed at construction.
 * Type 0 takes its RecordSamples items and OnItemActionListener in the constructor. Type 1 gets
 * its items through setSamples and its callbacks through setListener. It also tracks which row is
 * playing in selectedPosition, which its own play clicks update.
 */
package com.my.ggjmly.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetails;
import com.my.ggjmly.bl.bizinterface.model.RecordSamples;
import com.my.ggjmly.common.listener.SampleActionListener;

import java.util.List;

/**
 * Sample rows with a play control and one action. Type 0: recorded samples of a category (tapping
 * a row auditions it through OnItemActionListener, the action downloads it). Type 1: a real voice
 * actor's samples (the play control toggles the sample, the action orders a dubbing with it).
 */
public class SampleAdapter extends BaseAdapter {
    /** Record-sample rows: a tap on the row (itemView holds "hint" and "ad_content"), or download. */
    public interface OnItemActionListener {
        void onItemClick(View itemView, int position);

        void onDownloadClick(RecordSamples.ItemsBean bean);
    }

    private final int type;
    /**
     * Holds RecordSamples.ItemsBean for type 0 or SampleBean for type 1, and getView casts each
     * item by type. A list of the other kind therefore fails with a ClassCastException when the
     * row is bound.
     */
    private List<?> items;
    private OnItemActionListener itemListener;
    private SampleActionListener sampleListener;
    private int selectedPosition = -1;

    public SampleAdapter(List<RecordSamples.ItemsBean> items, OnItemActionListener listener, int type) {
        this.items = items;
        this.itemListener = listener;
        this.type = type;
    }

    public SampleAdapter(Context context) {
        this.type = 1;
    }

    public void setListener(SampleActionListener listener) {
        sampleListener = listener;
    }

    public void setSamples(List<AnchorDetails.AnchorsBean.SampleBean> samples) {
        items = samples;
    }

    /** The row whose sample plays; -1 for none. */
    public void setSelectedPosition(int position) {
        // Does not refresh the rows itself, so the caller has to call notifyDataSetChanged for the
        // icons to change.
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sample, parent, false);
            // Runs only when a row is first inflated. A recycled row keeps whatever visibility the
            // listener gave the hint on an earlier tap.
            view.findViewById(R.id.hint).setVisibility(View.INVISIBLE);
        }
        TextView name = view.findViewById(R.id.m_name_tv);
        ImageView play = view.findViewById(R.id.m_play_iv);
        TextView action = view.findViewById(R.id.m_action_tv);
        if (type == 0) {
            final RecordSamples.ItemsBean bean = (RecordSamples.ItemsBean) items.get(position);
            name.setText(bean.getTitle());
            action.setText("下载");
            final View itemView = view;
            // Type 0 calls itemListener without a null check, so that constructor needs a non-null
            // listener.
            view.setOnClickListener(v -> itemListener.onItemClick(itemView, position));
            action.setOnClickListener(v -> itemListener.onDownloadClick(bean));
        } else {
            final AnchorDetails.AnchorsBean.SampleBean bean = (AnchorDetails.AnchorsBean.SampleBean) items.get(position);
            name.setText(bean.getName());
            action.setText("用它配音");
            play.setImageResource(position == selectedPosition ? R.mipmap.icon_pause : R.mipmap.icon_play);
            play.setOnClickListener(v -> {
                // A tap on the playing row stops it, and a tap on any other row starts that row.
                // For example, with row 2 playing, tapping 2 sets -1 and sends false, while
                // tapping 3 sets 3 and sends row 3's URL with true.
                boolean isPlay = position != selectedPosition;
                selectedPosition = isPlay ? position : -1;
                // Rebinds every row so that only the new selectedPosition shows the pause icon.
                notifyDataSetChanged();
                if (sampleListener != null) {
                    sampleListener.onPlayToggle(bean.getUrl(), isPlay);
                }
            });
            action.setOnClickListener(v -> {
                if (sampleListener != null) {
                    // Passes the position rather than the bean, so the listener has to look the
                    // sample up in its own copy of the list.
                    sampleListener.onMakeClick(position);
                }
            });
        }
        return view;
    }
}
