/*
 * Holds two music pages, the online catalogue and local music, in a ViewPager. ButterKnife binds
 * the views in onCreate and unbinds them in onDestroy. Page swipes recolor the two tab labels
 * through showTab, and onViewClicked switches pages, shows the tip or closes.
 */
package com.my.ggjmly.ui.tts;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.my.ggjmly.R;
import com.my.ggjmly.dialog.DialogUtils;
import com.my.ggjmly.ui.fragment.LocalMusicFragment;
import com.my.ggjmly.ui.fragment.OnlineFragment;
import com.my.ggjmly.ui.main.BaseActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/** Background music for the editor: the server's catalogue and the device's music, one tab each. */
public class SelectMusicActivity extends BaseActivity {
    /**
     * These fields are filled by ButterKnife.bind and are null before bind and after unbind.
     */
    LinearLayout mRootLl;
    TextView mOnlineTv;
    TextView mNativeTv;
    ViewPager mViewPager;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        unbinder = ButterKnife.bind(this);
        // Both fragments are created once and returned for their positions; the array order sets
        // tab 0 as online and tab 1 as local.
        final Fragment[] pages = {new OnlineFragment(), new LocalMusicFragment()};
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Only page changes recolor the tabs, so the colors at start come from the layout.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });
    }

    private void showTab(int position) {
        int selected = getResources().getColor(R.color.colorPrimary);
        // The selected tab gets the primary color and the other one a fixed dark grey.
        mOnlineTv.setTextColor(position == 0 ? selected : 0xFF333333);
        mNativeTv.setTextColor(position == 1 ? selected : 0xFF333333);
    }

    /**
     * One handler for the tab labels, back and tip, chosen by view id; other ids do nothing.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_online_tv:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.m_native_tv:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_tip_iv:
                // Shows the music tip string with no title.
                DialogUtils.showMessage(this, null, getString(R.string.tts_music_tip));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super.onDestroy clears the bound fields while the activity is still
        // being torn down.
        unbinder.unbind();
        super.onDestroy();
    }
}
