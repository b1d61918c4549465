/*
 * Loads sample categories from SamplesManager and shows one TextSamplesFragment4 page per category
 * in a ViewPager linked to a SlidingTabLayout. A "more" button opens a dialog with a grid of
 * category names for jumping to a page. The loader callbacks only store the result and send
 * message 0 or 1, and the handler then builds the pages, names and adapter, or shows the failure
 * tip. currentPage tracks the selected page, so the page being left has its playback reset through
 * resetPlayback. The handler ignores messages once the fragment is no longer added.
 */
package com.my.ggjmly.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.RecordSamplesType;
import com.my.ggjmly.bl.tts.SamplesManager;
import com.my.ggjmly.common.permission.ScreenUtils;
import com.my.ggjmly.ui.adapter.SampleGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字点播 Fragment
 * show all the samples for the user to select
 */

public class TextSamplesFragment2 extends Fragment
        implements View.OnClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, ViewPager.OnPageChangeListener {

    /**
     * Message 0 builds the pages after a successful load, 1 shows the failure tip and 2 starts a
     * new load. The isAdded check drops messages once the fragment is detached, when its views and
     * child fragment manager can no longer be used.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // 加载成功
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTip.setVisibility(View.GONE);

                    // Pages are cleared and currentPage is reset before rebuilding, so a second
                    // successful load does not append duplicates and currentPage stays inside the
                    // new list.
                    pageFragments.clear();
                    currentPage = 0;
                    sampleNames = new ArrayList<>();
                    for (RecordSamplesType.ItemsBean itemsBean : samplesType.getItems()) {
                        pageFragments.add(TextSamplesFragment4.newInstance(itemsBean.getId()));
                        sampleNames.add(itemsBean.getName());
                    }
                    // A fresh adapter is created on each load, using the child fragment manager
                    // because the pages are nested in this fragment.
                    pagerAdapter = new SamplesPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    // The tab layout is linked after the adapter is set, so it can read the page
                    // count and titles from it.
                    tabLayout.setViewPager(viewPager);
                    viewPager.setCurrentItem(0);
                    break;

                case 1:
                    // 加载失败
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTip.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    loadSamples();
                    break;
            }
        }
    };
    /**
     * Holds names in the same order as pageFragments, so grid position equals page index. It stays
     * null until the first successful load.
     */
    List<String> sampleNames;
    View rootView;
    // 播放器
    MediaPlayer mediaPlayer;
    // 样本名称tab
    SlidingTabLayout tabLayout;
    // Pager
    private ViewPager viewPager;
    private ImageView arrowView;
    private SamplesPagerAdapter pagerAdapter;
    private AlertDialog moreDialog;
    private GridView gridView;
    /**
     * Raw category list from the loader, used for the tab titles. It is set in the callback before
     * message 0 is sent.
     */
    List<RecordSamplesType.ItemsBean> items;
    private int currentPage = 0;
    private ArrayList<Fragment> pageFragments = new ArrayList<>();
    private TextView failTip;
    SampleGridAdapter gridAdapter;
    RecordSamplesType samplesType;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                Intent intent = new Intent();
                // Returns result code 1000 with an empty intent to the calling activity and then
                // closes it.
                getActivity().setResult(1000, intent);
                getActivity().finish();
                break;
        }
    }


    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // The player is released and nulled so onDestroy does not release it a second time.
        // Returning false tells MediaPlayer the error was not handled, which leads it to call a
        // registered completion listener.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The page being left is reset before currentPage is overwritten. For example, moving from
     * page 0 to page 2 resets page 0 and then sets currentPage to 2. The cast holds because the
     * handler adds only TextSamplesFragment4 pages.
     */
    @Override
    public void onPageSelected(int position) {

        ((TextSamplesFragment4) pageFragments.get(currentPage)).resetPlayback();

        currentPage = position;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void refreshCurrentFragment() {
        // Before the first load the list is empty, and get(currentPage) would throw, so the reset
        // is skipped.
        if (pageFragments.size() > 0)
            ((TextSamplesFragment4) pageFragments.get(currentPage)).resetPlayback();
    }


    private class SamplesPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public SamplesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from items rather than sampleNames. A position past the end of items
            // gets an empty title.
            if (position < items.size()) {
                return items.get(position).getName();
            } else {
                return "";
            }

        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no instance for that position
            // yet, and each such call also resets the current page's playback.
            refreshCurrentFragment();
            return pageFragments.get(position);
        }
    }

    /**
     * Releases the player and drops queued messages; a load result that comes later is ignored by
     * the handler, so it does not touch the views after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity's viewpager view supplies layout params only. The view is not attached
        // here, because the fragment manager adds the returned view itself.
        arrowView = (rootView = inflater.inflate(R.layout.fragment_text_samples, getActivity().findViewById(R.id.viewpager), false)).findViewById(R.id.arrow);
        failTip = rootView.findViewById(R.id.fail_tip);
        viewPager = rootView.findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(this);

        rootView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on every click. Its dismiss listener restores the down
                // arrow whichever way the dialog closes.
                moreDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle).setTitle("").setMessage("").create();
                moreDialog.setOnDismissListener(d -> arrowView.setImageResource(R.drawable.arrow_down_gray));
                moreDialog.setView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_title, null));
                moreDialog.show();

                arrowView.setImageResource(R.drawable.arrow_up_gray);

                // Width is the full screen width (factor 1.0) and height matches the parent.
                // setContentView replaces the dialog contents with dialog_title, so the lookups
                // below find main_layout and gview.
                moreDialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(getContext()) * 1.0), WindowManager.LayoutParams.MATCH_PARENT);
                moreDialog.getWindow().setContentView(R.layout.dialog_title);
                moreDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                // Tapping the background layout closes the dialog and flips the arrow back down.
                moreDialog.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (moreDialog != null && moreDialog.isShowing()) {
                            moreDialog.dismiss();
                            arrowView.setImageResource(R.drawable.arrow_down_gray);
                        }
                    }
                });

                gridView = moreDialog.findViewById(R.id.gview);
                // A transparent selector removes the default press highlight. The selected item is
                // marked through the adapter's selected position instead.
                gridView.setSelector(new ColorDrawable(0));
                // Before the first successful load sampleNames is null, so the dialog opens with
                // an empty grid.
                if (sampleNames != null) {
                    gridAdapter = new SampleGridAdapter(getContext(), sampleNames);
                    gridAdapter.setSelectedPosition(currentPage);
                    gridView.setAdapter(gridAdapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Changing the page fires onPageSelected, which resets playback on the
                            // page being left.
                            viewPager.setCurrentItem(position);
                            gridAdapter.setSelectedPosition(position);
                            moreDialog.dismiss();
                            arrowView.setImageResource(R.drawable.arrow_down_gray);
                        }
                    });
                }


            }
        });

        // 样本名称的tab
        tabLayout = rootView.findViewById(R.id.tl_1);

        // The load starts only after all views are looked up, because it shows loading_layout and
        // the handler later uses failTip, viewPager and tabLayout.
        loadSamples();


        return rootView;
    }

    void loadSamples() {
        // The loading layout stays visible until the handler processes message 0 or 1.
        rootView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        SamplesManager.instance().getRecordSamplesType(new SamplesManager.RecordSamplesTypeListener() {
            @Override
            public void onFail() {
                // 获取失败
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onSuccess(RecordSamplesType recordSamplesType) {
                // The callback only stores the data; views are updated when the handler processes
                // message 0.
                samplesType = recordSamplesType;
                items = recordSamplesType.getItems();
                handler.sendEmptyMessage(0);

            }

        });
    }
}
