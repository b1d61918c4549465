/*
 * Fills an EmotionAdapter row holder with its six views, each looked up by id under the inflated
 * row; ButterKnife.bind in the holder's constructor reaches this class by name, so the fields are
 * set once per holder.
 */
package com.my.ggjmly.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.ggjmly.R;
import com.my.widget.ProgressWheel;

public class EmotionAdapter$ViewHolder_ViewBinding implements Unbinder {

    @Override public void unbind() {
    }

    public EmotionAdapter$ViewHolder_ViewBinding(EmotionAdapter.ViewHolder target, View source) {
        // Each lookup throws if the id is missing from the row layout or the view has another
        // type; the quoted text names the field in that error.
        target.mEmotionTv = Utils.findRequiredViewAsType(source, R.id.m_emotion_tv, "field 'mEmotionTv'", TextView.class);
        target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'", ProgressWheel.class);
        target.mPlayIv = Utils.findRequiredViewAsType(source, R.id.m_play_iv, "field 'mPlayIv'", ImageView.class);
        target.mPlayRl = Utils.findRequiredViewAsType(source, R.id.m_play_rl, "field 'mPlayRl'", RelativeLayout.class);
        target.mMakeTv = Utils.findRequiredViewAsType(source, R.id.m_make_tv, "field 'mMakeTv'", TextView.class);
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    }
}
