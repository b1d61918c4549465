/*
 * Binds LogActivity's views for ButterKnife. The constructor looks up the two fields by id, which
 * throws if the layout lacks either one. It then attaches a debouncing listener to each of the
 * three clickable views. Each listener forwards to target.onClick, where the view id selects the
 * action.
 */
package com.my.ggjmly.ui.usercenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ggjmly.R;

public class LogActivity_ViewBinding implements Unbinder {
  private View backView;
  private View debugLogView;
  private View logView;

  public LogActivity_ViewBinding(final LogActivity target, View source) {
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    backView = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    // DebouncingOnClickListener ignores a click that arrives while another click through these
    // listeners is still being posted, so a quick double tap shares a file only once.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    debugLogView = Utils.findRequiredView(source, R.id.m_al_log_ll, "method 'onClick'");
    debugLogView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    logView = Utils.findRequiredView(source, R.id.m_log_ll, "method 'onClick'");
    logView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
  }
}
