/*
 * Binds SelectMusicActivity's layout to its fields and click handling. The constructor looks up
 * each view in source by id and stores the typed ones on target. It then sends clicks on the
 * online, native, back and tip views all to target.onViewClicked, which has to tell them apart by
 * the clicked view's id. The four View fields keep the views that were given listeners.
 */
package com.my.ggjmly.ui.tts;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ggjmly.R;

public class SelectMusicActivity_ViewBinding implements Unbinder {
    private View viewOnlineTv;
    private View viewNativeTv;
    private View viewBackIv;
    private View viewTipIv;

    @Override
    public void unbind() {
    }

    /**
     * Every lookup is required. findRequiredView throws IllegalStateException, naming the quoted
     * field or method, when the id is absent. castView throws when the view is not of the given
     * class.
     */
    public SelectMusicActivity_ViewBinding(final SelectMusicActivity target, View source) {
            View view;
            target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
            view = Utils.findRequiredView(source, R.id.m_online_tv, "field 'mOnlineTv' and method 'onViewClicked'");
            target.mOnlineTv = Utils.castView(view, R.id.m_online_tv, "field 'mOnlineTv'", TextView.class);
            viewOnlineTv = view;
                        // DebouncingOnClickListener drops further clicks until its posted reset
                        // runs, so a quick double tap reaches onViewClicked once.
                        view.setOnClickListener(new DebouncingOnClickListener() {
                            @Override
                            public void doClick(View v) {
                                target.onViewClicked(v);
                            }
                        });
            view = Utils.findRequiredView(source, R.id.m_native_tv, "field 'mNativeTv' and method 'onViewClicked'");
            target.mNativeTv = Utils.castView(view, R.id.m_native_tv, "field 'mNativeTv'", TextView.class);
            viewNativeTv = view;
                        view.setOnClickListener(new DebouncingOnClickListener() {
                            @Override
                            public void doClick(View v) {
                                target.onViewClicked(v);
                            }
                        });
            target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
            // Back and tip are bound to the handler but not stored on target, so the activity sees
            // them only through v.
            view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
            viewBackIv = view;
                        view.setOnClickListener(new DebouncingOnClickListener() {
                            @Override
                            public void doClick(View v) {
                                target.onViewClicked(v);
                            }
                        });
            view = Utils.findRequiredView(source, R.id.m_tip_iv, "method 'onViewClicked'");
            viewTipIv = view;
                        view.setOnClickListener(new DebouncingOnClickListener() {
                            @Override
                            public void doClick(View v) {
                                target.onViewClicked(v);
                            }
                        });
    }
}
