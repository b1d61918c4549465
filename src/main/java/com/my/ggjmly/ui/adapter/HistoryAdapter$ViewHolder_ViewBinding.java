/*
 * Fills a HistoryAdapter row holder's time and content text views by id under the inflated row;
 * ButterKnife.bind in the holder's constructor reaches this class by name.
 */
package com.my.ggjmly.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.ggjmly.R;

public class HistoryAdapter$ViewHolder_ViewBinding implements Unbinder {

    @Override public void unbind() {
    }

    public HistoryAdapter$ViewHolder_ViewBinding(HistoryAdapter.ViewHolder target, View source) {
        target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.m_time_tv, "field 'mTimeTv'", TextView.class);
        target.mContentTv = Utils.findRequiredViewAsType(source, R.id.m_content_tv, "field 'mContentTv'", TextView.class);
    }
}
