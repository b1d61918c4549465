/*
 * Shows text samples as tabbed pages. loadSamples shows a loading layout and asks SamplesManager
 * for the sample types. The callback stores the result and posts a code to the handler. On success
 * the handler builds one TextSamplesFragment3 per item, plus a list of names, and attaches a new
 * pager adapter and the sliding tab strip; on failure it shows a fail tip. A "more" button opens a
 * full-width dialog grid of the same names that moves the pager to the chosen page.
 * currentPosition records the selected page so that page's playback can be stopped when the page
 * changes or a page is created.
 */
package com.my.ggjmly.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.TextSamplesType;
import com.my.ggjmly.bl.tts.SamplesManager;
import com.my.ggjmly.ui.adapter.SampleGridAdapter;
import com.my.ggjmly.common.permission.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TextSamplesFragment extends Fragment
        implements View.OnClickListener
        , MediaPlayer.OnCompletionListener
        , MediaPlayer.OnErrorListener
        , MediaPlayer.OnPreparedListener
        , ViewPager.OnPageChangeListener
{
    /**
     * Set in onCreateView; loadSamples and the handler both use it, so neither may run before the
     * view is created.
     */
    View rootView;
    private ViewPager viewPager;
    SlidingTabLayout tabLayout;
    TextSamplesType samplesType;
    /**
     * Source of the tab titles for getPageTitle, set together with samplesType when a load
     * succeeds.
     */
    List<TextSamplesType.ItemsBean> samplesItems;
    /**
     * Index into fragments of the page being shown; each successful load resets it to 0.
     */
    private int currentPosition = 0;
    private SamplesPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private TextView failTipView;

    private GridView gridView;
    /**
     * Stays null until the first successful load, and the dialog skips building its grid while it
     * is null.
     */
    List<String> sampleNames;
    SampleGridAdapter gridAdapter;

    MediaPlayer mediaPlayer;
    // 0: samples loaded, 1: loading failed, 2: reload
    @SuppressLint("HandlerLeak")
	final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTipView.setVisibility(View.GONE);
                    // The old pages and index are cleared before the isAdded check, so a detached
                    // fragment is left with an empty list and no new adapter.
                    fragments.clear();
                    currentPosition = 0;
                    sampleNames = new ArrayList<>();
                    // getChildFragmentManager below needs the fragment attached to its activity.
                    if (!isAdded()){
                        return;
                    }
                    for (TextSamplesType.ItemsBean item : samplesType.getItems()){
                        fragments.add(TextSamplesFragment3.newInstance(item.getId()));
                        sampleNames.add(item.getName());
                    }
                    // Each load builds a new adapter rather than updating the old one, so a reload
                    // with 5 items gives exactly 5 pages and 5 tabs.
                    pagerAdapter = new SamplesPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setViewPager(viewPager);

                    viewPager.setCurrentItem(0);
                    break;
                case 1:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTipView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    loadSamples();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    private ImageView arrowView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's viewpager is passed only to supply layout parameters; attachToRoot is
        // false, so the fragment returns the view unattached.
        rootView = inflater.inflate(R.layout.fragment_text_samples, getActivity().findViewById(R.id.viewpager), false);

        arrowView = rootView.findViewById(R.id.arrow);
        failTipView = rootView.findViewById(R.id.fail_tip);
        viewPager = rootView.findViewById(R.id.vp);
        // Registers this fragment so onPageSelected keeps currentPosition in step with the pager.
        viewPager.addOnPageChangeListener(this);
        rootView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle).setTitle("").setMessage("").create();
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_title, null);
                alertDialog.setView(dialogView);
                alertDialog.setOnDismissListener(d -> arrowView.setImageResource(R.drawable.arrow_down_gray));
                alertDialog.show();
                arrowView.setImageResource(R.drawable.arrow_up_gray);
                // The factor 1.0 keeps the full screen width, so a 1080 px wide screen gives a
                // 1080 px wide dialog that fills the height.
                alertDialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(getContext()) * 1.0), ViewGroup.LayoutParams.MATCH_PARENT);

                // Replaces the view given to setView, so the findViewById calls below search this
                // newly set layout.
                alertDialog.getWindow().setContentView(R.layout.dialog_title);
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // A tap on the dialog's background layout closes it and points the arrow back
                // down.
                alertDialog.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null && alertDialog.isShowing()){
                            alertDialog.dismiss();
                            arrowView.setImageResource(R.drawable.arrow_down_gray);
                        }
                    }
                });

                gridView = alertDialog.findViewById(R.id.gview);
                if(sampleNames!=null) {
                gridAdapter = new SampleGridAdapter(getContext(),sampleNames);
                // Highlights the page that is currently shown in the grid.
                gridAdapter.setSelectedPosition(currentPosition);
                gridView.setAdapter(gridAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Changing the pager page fires onPageSelected, which stops the old page's
                        // playback and updates currentPosition.
                        viewPager.setCurrentItem(position);
                        gridAdapter.setSelectedPosition(position);
                        alertDialog.dismiss();
                        arrowView.setImageResource(R.drawable.arrow_down_gray);
                    }
                });
                }
            }
        });
        tabLayout = rootView.findViewById(R.id.tl_1);
        loadSamples();
        return rootView;
    }

    /**
     * Shows the loading layout, then requests the sample types; the outcome reaches the views only
     * through the handler.
     */
    void loadSamples(){
        rootView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        SamplesManager.instance().getTextSamplesType(new SamplesManager.TextSamplesTypeListener() {
            @Override
            public void onFail() {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(TextSamplesType type) {
                // Both fields are stored before the message is posted, so the handler's code-0
                // branch reads the new result.
                samplesType = type;
                samplesItems = type.getItems();
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // For the back view, sets result code 1000 with an empty intent and finishes the host
        // activity.
        if (v.getId() == R.id.back){
            Intent intent = new Intent();

            getActivity().setResult(1000,intent);
            getActivity().finish();
        }
    }

    /**
     * Page count comes from fragments and titles from samplesItems; a position past the end of
     * samplesItems gets an empty title.
     */
    private class SamplesPagerAdapter extends FragmentPagerAdapter {
        public SamplesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < samplesItems.size()) {
                return samplesItems.get(position).getName();
            }
            return "";
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this when it creates a page, so the current page's playback is
            // stopped first.
            pauseCurrentSample();
            return fragments.get(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Drops pending handler messages so no load result touches views after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    public void pauseCurrentSample(){
        // Skipped before any successful load, when there are no pages to stop.
        if (fragments.size()>0) {
            ((TextSamplesFragment3) fragments.get(currentPosition)).stopPlayback();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Stops the previous page's playback before recording the new index; moving from page 2 to
     * page 4 stops fragments[2] and sets currentPosition to 4.
     */
    @Override
    public void onPageSelected(int position) {
        ((TextSamplesFragment3)fragments.get(currentPosition)).stopPlayback();
        currentPosition = position;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    /**
     * Releases this fragment's player field rather than the parameter mp, and returning false
     * reports the error as unhandled, so the player then calls its completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The parameter hides the field, so playback starts on the player that has just finished
     * preparing.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
