/*
 * Links MusicPlayerActivity's view fields to the player layout and sends clicks on the right text,
 * play button and export text to the activity's onClick. The constructor finds and casts every
 * view, and it keeps the three clickable views so that unbind can detach their listeners. After
 * unbind, all fields are null, and a second call throws.
 */
package com.my.ggjmly.ui.play;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ggjmly.R;
import com.my.widget.RoundImageView;

import me.wcy.lrcview.LrcView;

public class MusicPlayerActivity_ViewBinding implements Unbinder {
    private MusicPlayerActivity target;

    private View rightView;
    private View playView;
    private View exportView;

    /**
     * With only an activity, the lookups search its window decor view, that is the whole screen.
     */
    public MusicPlayerActivity_ViewBinding(MusicPlayerActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every findRequired call throws if the id is missing or the view has a different class, so
     * layout and fields must match.
     */
    public MusicPlayerActivity_ViewBinding(final MusicPlayerActivity target, View source) {
        this.target = target;

        View view;
        target.mBackIv = Utils.findRequiredViewAsType(source, R.id.m_exit_iv, "field 'mBackIv'", ImageView.class);
        // Clickable views are found once and then cast, so the same View is both stored in the
        // field and given the listener.
        view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onClick'");
        target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
        rightView = view;
        // The debouncing listener drops a click that comes very soon after another one, which
        // guards against double taps, for example a play button pressed twice quickly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        // The seek bar and both duration labels are only bound here; progress handling is set up
        // by the activity.
        target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
        target.playedDur = Utils.findRequiredViewAsType(source, R.id.played_dur, "field 'playedDur'", TextView.class);
        target.totalDur = Utils.findRequiredViewAsType(source, R.id.total_dur, "field 'totalDur'", TextView.class);
        view = Utils.findRequiredView(source, R.id.m_play_btn, "field 'mPlayBtn' and method 'onClick'");
        target.mPlayBtn = Utils.castView(view, R.id.m_play_btn, "field 'mPlayBtn'", ImageView.class);
        playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mAnchorIv = Utils.findRequiredViewAsType(source, R.id.m_anchor_iv, "field 'mAnchorIv'", RoundImageView.class);
        target.mAnchorNameTv = Utils.findRequiredViewAsType(source, R.id.m_anchor_name_tv, "field 'mAnchorNameTv'", TextView.class);
        // The description text names the field mExportTV as it is spelled, and the failure
        // messages use it.
        view = Utils.findRequiredView(source, R.id.m_export_tv, "field 'mExportTV' and method 'onClick'");
        target.mExportTV = Utils.castView(view, R.id.m_export_tv, "field 'mExportTV'", TextView.class);
        exportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The LrcView comes from the lrcview library; only the reference is stored here.
        target.mLrcView = Utils.findRequiredViewAsType(source, R.id.lrc_view, "field 'mLrcView'", LrcView.class);
    }

    @Override
    public void unbind() {
        MusicPlayerActivity target = this.target;
        // A null target means unbind already ran, so a repeated call fails fast instead of
        // clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBackIv = null;
        target.mRightTv = null;
        target.mTitleTv = null;
        target.seekbar = null;
        target.playedDur = null;
        target.totalDur = null;
        target.mPlayBtn = null;
        target.mAnchorIv = null;
        target.mAnchorNameTv = null;
        target.mExportTV = null;
        target.mLrcView = null;

        // Listeners are removed after the fields are cleared so that none of the three views still
        // refers to the activity.
        rightView.setOnClickListener(null);
        rightView = null;
        playView.setOnClickListener(null);
        playView = null;
        exportView.setOnClickListener(null);
        exportView = null;
    }
}
