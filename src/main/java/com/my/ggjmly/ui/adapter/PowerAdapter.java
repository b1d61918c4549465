/*
 * A grid adapter whose cell count comes from names. Icons are optional and matched by position,
 * and one text color applies to every cell. The setters only store values, so they should be
 * called before the grid is bound.
 */
package com.my.ggjmly.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ggjmly.R;

/** The VIP privileges grid (VipPayFragment): an icon and a name each. */
public class PowerAdapter extends BaseAdapter {
    private final Activity activity;
    private String[] names;
    private int[] icons;
    /**
     * Defaults to 0, which Android reads as a fully transparent color, so setTextColor is needed
     * for the names to show.
     */
    private int textColor;

    public PowerAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public void setIcons(int[] icons) {
        this.icons = icons;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.adapter_power, parent, false);
        }
        TextView nameTv = view.findViewById(R.id.m_name_tv);
        nameTv.setText(names[position]);
        nameTv.setTextColor(textColor);
        // Cells past the end of icons, or any cell when no icons are set, keep the image already
        // in the view; e.g. 6 names and 4 icons leave the last two cells without a new icon.
        if (icons != null && position < icons.length) {
            ((ImageView) view.findViewById(R.id.m_icon_iv)).setImageResource(icons[position]);
        }
        return view;
    }
}
