/*
 * Builds one tab page per anchor type, each a RealAnchorListFragment filtered by that type's code.
 * Types come from RealAnchorManager's cache when it has them. Otherwise they are requested from
 * the server, parsed with Gson and prefixed with a synthetic "all anchors" entry. Either way the
 * list lands in items, and message 1000 to the handler builds the titles, pages, adapter and tab
 * bar from it.
 */
package com.my.ggjmly.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.AnchorTypes;
import com.my.ggjmly.bl.tts.RealAnchorManager;
import com.my.ggjmly.share.http.FailureHandler;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.user.AnchorTypeRequest;
import com.my.ggjmly.ui.adapter.HomePagerAdapter;
import com.my.ggjmly.ui.main.ImmersionBarFragment;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

public class RealAnchorFragment extends ImmersionBarFragment {


    String[] tabTitles;
    /**
     * Anchor types in tab order. The cache path replaces this list, while the fetch path clears
     * and refills it.
     */
    List<AnchorTypes.ItemsBean> items = new ArrayList<>();

    ImageView backButton;
    TextView titleView;
    SlidingTabLayout tabLayout;
    ViewPager viewPager;
    ArrayList<Fragment> fragments = new ArrayList<>();

    private void loadAnchorTypes() {
        backButton.setVisibility(View.GONE);
        titleView.setText("真人配音");
        // With a cached result no request is made, and only the fetched path adds the leading "all
        // anchors" entry.
        AnchorTypes types = RealAnchorManager.instance().getAnchorTypes();
        if (types == null) {
            fetchAnchorTypes();
        } else {
            items = types.getItems();
            // Posted rather than built inline, so both the cached and the fetched path share the
            // one build in handleMessage.
            handler.sendEmptyMessage(1000);
        }
        // Every callback is empty, so page changes trigger nothing here.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Handler built with a callback. Message 1000 builds the pages, and false is returned in every
     * case.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1000) {

                // Skips the build once the fragment is detached or its activity is finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return false;
                }
                // tabTitles[i] labels fragments[i], and both follow the order of items; a
                // build for a new view starts the pages anew.
                tabTitles = new String[items.size()];
                fragments.clear();
                for (int i = 0; i < items.size(); i++) {
                    tabTitles[i] = items.get(i).getName();
                    fragments.add(RealAnchorListFragment.newInstance(items.get(i).getType()));
                }

                HomePagerAdapter pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
                pagerAdapter.setFragments(fragments);
                viewPager.setAdapter(pagerAdapter);
                // Each build starts on the first tab.
                viewPager.setCurrentItem(0);
                tabLayout.setViewPager(viewPager, tabTitles);
            }
            return false;
        }
    });

    private void fetchAnchorTypes() {
        new AnchorTypeRequest(getActivity()).request(new HttpCallback() {
            @Override
            public void onSuccess(String strResp) {
                AnchorTypes types = new Gson().fromJson(strResp, AnchorTypes.class);
                // Synthetic entry with id and type "0", placed first. The first tab therefore gets
                // a list fragment created with type "0".
                AnchorTypes.ItemsBean itemAll = new AnchorTypes.ItemsBean();
                itemAll.setId("0");
                itemAll.setName("所有主播");
                itemAll.setType("0");
                // Cleared before adding so a repeated fetch does not duplicate entries. For
                // example, three server types become four tabs with "all anchors" at index 0.
                items.clear();
                items.add(itemAll);
                items.addAll(types.getItems());
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String message) {

            }

            // Only the two-argument failure is passed to FailureHandler, and `this` there is the
            // callback, not the fragment. On any failure no tabs are built.
            @Override
            public void onFailed(String code, String message) {
                FailureHandler.handleFailure(this, code, message);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_anchor, null);

        backButton = view.findViewById(R.id.m_back_iv);
        titleView = view.findViewById(R.id.m_title_tv);
        tabLayout = view.findViewById(R.id.m_slide_tab);
        viewPager = view.findViewById(R.id.viewpager);

        applyDefaultImmersion(view.findViewById(R.id.m_root_ll));

        // Runs after the views are bound, because it writes to backButton, titleView and
        // viewPager.
        loadAnchorTypes();

        return view;
    }

}
