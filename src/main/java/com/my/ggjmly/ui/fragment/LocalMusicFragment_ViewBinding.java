/*
 * Connects the local music fragment's layout to the fragment. The constructor looks up three
 * required views by id and assigns them to the fragment's fields. It then finds four clickable
 * views and gives each a debouncing listener that passes the tap to the fragment's single onClick,
 * which has to tell them apart by view id. The clickable views are kept in fields. The source view
 * must already contain every id, because the required-view lookups throw when one is missing.
 */
package com.my.ggjmly.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ggjmly.R;

public class LocalMusicFragment_ViewBinding implements Unbinder {
  private View leftView;

  private View rightView;

  private View deleteView;

  private View searchView;

  @Override
  public void unbind() {
  }

  public LocalMusicFragment_ViewBinding(final LocalMusicFragment target, View source) {
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    target.mMusicLv = Utils.findRequiredViewAsType(source, R.id.m_music_lv, "field 'mMusicLv'", ListView.class);
    target.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);
    View view;
    // The left text view is both a field and a click target, so it is looked up once as a plain
    // View and then cast to TextView for the field.
    view = Utils.findRequiredView(source, R.id.m_left_tv, "field 'mLeftTv' and method 'onClick'");
    target.mLeftTv = Utils.castView(view, R.id.m_left_tv, "field 'mLeftTv'", TextView.class);
    leftView = view;
    // A DebouncingOnClickListener drops a second tap that arrives before the first has been
    // handled, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onClick'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The delete and search layouts are only click targets, so no fragment field is assigned for
    // them.
    view = Utils.findRequiredView(source, R.id.m_delete_ll, "method 'onClick'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_search_ll, "method 'onClick'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }
}
