/*
 * Shows the user's works as two pages in a ViewPager driven by a sliding tab bar: synthesized
 * dubbing first, real-person dubbing second. The fragment joins the RxBus in onCreateView and
 * leaves it in onDestroyView, so it takes bus events only while it has a view. A "work_index"
 * event on the "refresh" tag switches the visible page. Selecting the second page posts a
 * "refresh" event of its own.
 */
package com.my.ggjmly.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.ui.adapter.HomePagerAdapter;
import com.my.ggjmly.ui.main.ImmersionBarFragment;

import java.util.ArrayList;

public class MyWorksFragment extends ImmersionBarFragment {
    ImageView backButton;
    TextView titleView;
    SlidingTabLayout tabLayout;
    ViewPager viewPager;
    String[] tabTitles = {"合成配音", "真人配音"};
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Index of the page to show. It is a field, so it outlives the view and a rebuilt view reopens
     * the last requested page.
     */
    int currentTab = 0;

    private void setupTabs() {
        backButton.setVisibility(View.GONE);
        titleView.setText("我的作品");

        // Cleared first so a rebuilt view does not append a second pair; the two pages must line
        // up with the two titles.
        fragments.clear();
        fragments.add(new SynthesisFragment());
        fragments.add(new RealRecordFragment());
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab);
        // Bound after the adapter is set so the tabs pair with the pages.
        tabLayout.setViewPager(viewPager, tabTitles);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the real-person page. The event goes out on the same "refresh" tag
                // this fragment listens to, but onRefresh ignores it because its action is not
                // "work_index".
                if (position == 1) {
                    RxBus.get().post("refresh", new RefreshEvent("is_real_login"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {
            @Tag("refresh")
    })
    public void onRefresh(RefreshEvent event) {

        // Only "work_index" acts. Its position is used as given, e.g. 1 opens the second page.
        if (event.action.equals("work_index")) {
            currentTab = event.position;
            viewPager.setCurrentItem(currentTab);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work, null);
        // Registered here and unregistered in onDestroyView, so each view gets exactly one
        // registration.
        RxBus.get().register(this);
        backButton = view.findViewById(R.id.m_back_iv);
        titleView = view.findViewById(R.id.m_title_tv);
        tabLayout = view.findViewById(R.id.m_slide_tab);
        viewPager = view.findViewById(R.id.viewpager);

        applyDefaultImmersion(view.findViewById(R.id.m_root_ll));

        setupTabs();

        return view;
    }

}
