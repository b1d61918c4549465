/*
 * Connects the online fragment's label RecyclerView and music ListView to its fields. It also
 * binds the no-music TextView, which both fills a field and gets a debouncing click listener that
 * passes taps to the fragment's onClick. A missing id makes the required lookups throw.
 */
package com.my.ggjmly.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ggjmly.R;

public class OnlineFragment_ViewBinding implements Unbinder {
  private View noMusicView;

  @Override
  public void unbind() {
  }

  public OnlineFragment_ViewBinding(final OnlineFragment target, View source) {
    target.mLabelRv = Utils.findRequiredViewAsType(source, R.id.m_label_rv, "field 'mLabelRv'", RecyclerView.class);
    target.mMusicLv = Utils.findRequiredViewAsType(source, R.id.m_music_lv, "field 'mMusicLv'", ListView.class);
    // One lookup serves both the mNoMusicTv field and the click binding, and the view is then cast
    // to TextView.
    View view = Utils.findRequiredView(source, R.id.m_no_music_tv, "field 'mNoMusicTv' and method 'onClick'");
    target.mNoMusicTv = Utils.castView(view, R.id.m_no_music_tv, "field 'mNoMusicTv'", TextView.class);
    noMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }
}
