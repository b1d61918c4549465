/*
 * Shows a fixed list of names in a grid. The row at selectedPosition gets the selected state and
 * the theme text color, and every other row gets gray.
 */
package com.my.ggjmly.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.ggjmly.R;

import java.util.List;

/** The category names of a samples page in a grid; the current one is marked. */
public class SampleGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> names;
    private int selectedPosition = -1;

    public SampleGridAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Unlike the other adapters here, this setter redraws the grid itself, so the caller does
        // not need to.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // names is never null-checked, so the constructor needs a non-null list.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_sample_grid, parent, false);
        }
        // The cast needs the root view of adapter_sample_grid to be a TextView.
        TextView name = (TextView) view;
        name.setText(names.get(position));
        name.setSelected(position == selectedPosition);
        name.setTextColor(context.getResources().getColor(position == selectedPosition ? R.color.theme_color : R.color.txt_gray));
        return view;
    }
}
