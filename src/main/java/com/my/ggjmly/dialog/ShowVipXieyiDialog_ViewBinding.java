/*
 * Connects the three views of the agreement dialog to its onViewClicked method. Each view is found
 * by id in the source view and given a listener that passes the clicked view along, so
 * onViewClicked can switch on its id.
 */
package com.my.ggjmly.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ggjmly.R;

public class ShowVipXieyiDialog_ViewBinding implements Unbinder {
    private View viewCancel;
    private View viewXieyi;
    private View viewSure;

    public ShowVipXieyiDialog_ViewBinding(final ShowVipXieyiDialog target, View source) {
        // findRequiredView throws if the id is missing from the layout, and the description string
        // names the binding in that error.
        viewCancel = Utils.findRequiredView(source, R.id.m_cancle_iv, "method 'onViewClicked'");
        // The debouncing listener drops further clicks until the main thread re-enables them, so a
        // fast double tap calls onViewClicked once.
        viewCancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        viewXieyi = Utils.findRequiredView(source, R.id.m_xieyi_tv, "method 'onViewClicked'");
        viewXieyi.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        viewSure = Utils.findRequiredView(source, R.id.m_sure_tv, "method 'onViewClicked'");
        viewSure.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
