/*
 * Connects SingleSyncActivity's layout to the activity. The constructor finds each required view
 * in source by id and assigns the title, start, end, size, input and play views to target's
 * fields. It sends clicks on start, end, play, back and sure all to target.onClick. Because one
 * handler serves five views, onClick has to branch on the clicked view's id.
 */
package com.my.ggjmly.ui.tts;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ggjmly.R;

public class SingleSyncActivity_ViewBinding implements Unbinder {
    private View viewStartTv;
    private View viewEndTv;
    private View viewPlayTv;
    private View viewBackIv;
    private View viewSureTv;

    @Override
    public void unbind() {
    }

    /**
     * Lookups run in order and stop at the first missing id or wrong type with an
     * IllegalStateException, so target can be left with only the fields assigned before that
     * point.
     */
    public SingleSyncActivity_ViewBinding(final SingleSyncActivity target, View source) {
            View view;
            target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
            view = Utils.findRequiredView(source, R.id.m_start_tv, "field 'mStartTv' and method 'onClick'");
            target.mStartTv = Utils.castView(view, R.id.m_start_tv, "field 'mStartTv'", TextView.class);
            viewStartTv = view;
                        // Each listener captures the final target. The debouncing base class
                        // ignores extra taps until its posted reset runs, so onClick gets one call
                        // per burst.
                        view.setOnClickListener(new DebouncingOnClickListener() {
                            @Override
                            public void doClick(View v) {
                                target.onClick(v);
                            }
                        });
            view = Utils.findRequiredView(source, R.id.m_end_tv, "field 'mEndTv' and method 'onClick'");
            target.mEndTv = Utils.castView(view, R.id.m_end_tv, "field 'mEndTv'", TextView.class);
            viewEndTv = view;
                        view.setOnClickListener(new DebouncingOnClickListener() {
                            @Override
                            public void doClick(View v) {
                                target.onClick(v);
                            }
                        });
            // Size and input get no listener and are only looked up and stored; mInputEt is cast
            // to EditText rather than TextView.
            target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
            target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
            view = Utils.findRequiredView(source, R.id.m_play_tv, "field 'mPlayTv' and method 'onClick'");
            target.mPlayTv = Utils.castView(view, R.id.m_play_tv, "field 'mPlayTv'", TextView.class);
            viewPlayTv = view;
                        view.setOnClickListener(new DebouncingOnClickListener() {
                            @Override
                            public void doClick(View v) {
                                target.onClick(v);
                            }
                        });
            // Back and sure must exist in the layout but are not stored on target, so v is the
            // only way onClick sees them.
            view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
            viewBackIv = view;
                        view.setOnClickListener(new DebouncingOnClickListener() {
                            @Override
                            public void doClick(View v) {
                                target.onClick(v);
                            }
                        });
            view = Utils.findRequiredView(source, R.id.m_sure_tv, "method 'onClick'");
            viewSureTv = view;
                        view.setOnClickListener(new DebouncingOnClickListener() {
                            @Override
                            public void doClick(View v) {
                                target.onClick(v);
                            }
                        });
    }
}
