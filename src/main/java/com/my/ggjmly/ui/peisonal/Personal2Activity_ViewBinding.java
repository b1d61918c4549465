/*
 * Connects Personal2Activity's view fields to its layout and routes back-button clicks to the
 * activity's onViewClicked. The constructor fills the fields and the unbind method clears them and
 * the listener again, and it may run only once per binding.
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

public class Personal2Activity_ViewBinding implements Unbinder {
  private Personal2Activity target;
  private View backView;

  /**
   * Each required lookup throws if its id is missing from source or has the wrong type, so the
   * layout must contain all these views.
   */
  public Personal2Activity_ViewBinding(final Personal2Activity target, View source) {
    this.target = target;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
    target.mPersonalLv = Utils.findRequiredViewAsType(source, R.id.m_personal_lv, "field 'mPersonalLv'", ListView.class);
    // The back view is held here and not on the activity, only so that unbind can detach its
    // listener.
    backView = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    Personal2Activity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mTitleTv = null;
    target.mRootLl = null;
    target.mNameTv = null;
    target.mPersonalLv = null;
    // Removing the listener drops the anonymous class's reference to the activity, so the view no
    // longer keeps it alive.
    backView.setOnClickListener(null);
    backView = null;
  }
}
