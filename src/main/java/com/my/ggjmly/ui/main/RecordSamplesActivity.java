/*
 * Hosts two sample fragments in a ViewPager paired with a segmented tab bar, keeping the tabs, the
 * pager and currentPosition in step in both directions. Tab taps move the pager. A page change
 * updates the tab and acts on the other page's fragment, refreshing index 0 or pausing the sample
 * in index 1. Leaving through the back button or the back view calls stopCurrentPlayback. A
 * statement dialog opens from a view and also opens on its own once, guarded by a flag stored in
 * Prefs.
 */
package com.my.ggjmly.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.my.ggjmly.R;
import com.my.ggjmly.ui.fragment.TextSamplesFragment;
import com.my.ggjmly.ui.fragment.TextSamplesFragment2;

import java.util.ArrayList;
import java.util.List;

import common.common.config.Prefs;

public class RecordSamplesActivity extends BaseActivity implements OnTabSelectListener, ViewPager.OnPageChangeListener {
    private SegmentTabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Index 0 holds a TextSamplesFragment2 and index 1 a TextSamplesFragment; the casts in the
     * page and tab handlers depend on this order, and the adapter serves pages straight from this
     * list.
     */
    List<Fragment> fragments;
    /**
     * Set by page selection and by both tab callbacks, and read by stopCurrentPlayback to choose
     * which fragment to act on.
     */
    private int currentPosition = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has started finishing the activity.
        stopCurrentPlayback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_samples_tab);
        viewPager = findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        fragments.add(new TextSamplesFragment2());
        fragments.add(new TextSamplesFragment());

        findViewById(R.id.music_statement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatementDialog();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                stopCurrentPlayback();
            }
        });
        viewPager.setAdapter(new SamplesPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        tabLayout = findViewById(R.id.music_title);
        tabLayout.setTabData(this.getResources().getStringArray(R.array.samples_title));
        tabLayout.setOnTabSelectListener(this);
        // The listeners are attached after the adapter and the first item are set, so
        // setCurrentItem(0) above does not reach onPageSelected.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        tabLayout.setCurrentTab(position);
        // For example, swiping from page 0 to page 1 gives position 1, so the fragment at index 0,
        // the page just left, is refreshed; swiping back to 0 pauses the sample in index 1.
        if (1 == currentPosition) {
            ((TextSamplesFragment2) fragments.get(0)).refreshCurrentFragment();
        } else {
            ((TextSamplesFragment) fragments.get(1)).pauseCurrentSample();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The statement dialog is shown automatically only the first time.
        boolean shown = (boolean) Prefs.get(this, "record_samples_statement_flag", false);
        if (!shown) {
            showStatementDialog();
            // The flag is written right after showing, so the dialog does not open on its own
            // again, even if it is closed without pressing yes.
            Prefs.put(this, "record_samples_statement_flag", true);
        }
    }

    public void stopCurrentPlayback() {
        // Passes once onCreate has filled the list.
        if (fragments.size() > 0) {
            // This acts on the current page's own fragment: page 0 refreshes index 0, and page 1
            // pauses index 1.
            if (currentPosition == 0) {
                ((TextSamplesFragment2) fragments.get(0)).refreshCurrentFragment();
            } else {
                ((TextSamplesFragment) fragments.get(1)).pauseCurrentSample();
            }
        }
    }

    public void showStatementDialog() {
        final Dialog dialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        // The layout is set after show() because AlertDialog builds its own content when first
        // shown, which would replace a view set earlier; findViewById works only after that.
        dialog.show();
        dialog.setContentView(R.layout.dialog_record_samples_statement);
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * An inner, non-static class, so it reads the activity's fragments list; the pages are the
     * fixed objects created in onCreate.
     */
    public class SamplesPagerAdapter extends FragmentPagerAdapter {
        public SamplesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onTabSelect(int position) {
        // If the page changes, the resulting onPageSelected also syncs the tab and acts on the
        // other fragment.
        viewPager.setCurrentItem(position, true);
        currentPosition = position;
    }

    @Override
    public void onTabReselect(int position) {
        // Reselecting a tab leaves the pager on the same page, so onPageSelected does not fire;
        // this repeats its work directly.
        currentPosition = position;
        tabLayout.setCurrentTab(position);
        viewPager.setCurrentItem(position);
        if (1 == currentPosition) {
            ((TextSamplesFragment2) fragments.get(0)).refreshCurrentFragment();
        } else {
            ((TextSamplesFragment) fragments.get(1)).pauseCurrentSample();
        }
    }
}
