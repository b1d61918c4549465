/*
 * Fills HistoryActivity's view fields from the given source view and routes back-icon clicks to
 * its onViewClicked.
 */
package com.my.ggjmly.ui.peisonal;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ggjmly.R;

public class HistoryActivity_ViewBinding implements Unbinder {
  private View backView;

  public HistoryActivity_ViewBinding(final HistoryActivity target, View source) {
    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the string names the
    // target in that error.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mHistoryLv = Utils.findRequiredViewAsType(source, R.id.m_history_lv, "field 'mHistoryLv'", ListView.class);
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView = view;
    // The debouncing listener drops clicks that arrive while a previous click is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * Leaves the fields and click listener in place.
   */
  @Override
  public void unbind() {
  }
}
