/*
 * Shows the user's invited lower-level users on a single-tab pager. onCreate builds one
 * InvitedFragment and an adapter over the shared fragments list, then loadData asks CoinTaskClient
 * for status. The callback parses the "history" JSON array with Gson, keeps the entries whose
 * level is "一级代理" and hands them to the fragment at index 0. The refresh button reruns loadData
 * with a flag that adds a success toast, and AppUtil.isFastClick throttles it.
 */
package com.my.ggjmly.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.Bills;
import com.my.ggjmly.share.user.CoinTaskClient;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.ui.fragment.InvitedFragment;
import com.my.ggjmly.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.my.ggjmly.common.permission.ToastUtils;
import toolkit.core.util.text.StringUtils;

public class InvitedActivity extends BaseActivity {

    private SlidingTabLayout tabLayout;
    LinearLayout rootLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * getCount returns the length of this array, so its single entry means one tab and one page.
     * Any added title needs a matching fragment at the same index, or getItem throws
     * IndexOutOfBoundsException.
     */
    private final String[] titles = {"下级用户",};

    /**
     * Cleared and refilled on each successful parse, and the same list instance is passed to the
     * fragment every time.
     */
    private List<Bills.HistoryBean> firstLevelBills = new ArrayList<>();
    private List<Bills.HistoryBean> historyBills = new ArrayList<>();

    /**
     * The adapter and the loadData callback both read this list, so index 0 must be filled before
     * the pager or the callback uses it.
     */
    private List<InvitedFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited);
        initViews();
    }

    private void initViews() {
        tabLayout = findViewById(R.id.stl_);
        viewPager = findViewById(R.id.vp);
        rootLayout = findViewById(R.id.m_root_ll);
        applyStatusBarFor(rootLayout);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        findViewById(R.id.refresh_tv).setOnClickListener(this::onRefreshClick);
        // Rebuilds the list so index 0 is the new InvitedFragment, or the restored page once the pager shows it.
        if (!fragments.isEmpty())
            fragments.clear();
        fragments.add(new InvitedFragment());
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            // After a recreation the pager shows the page it restored, not getItem's: loadData fills that one.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object page = super.instantiateItem(container, position);
                fragments.set(position, (InvitedFragment) page);
                return page;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager, titles);
        // Passes 0 so the first load shows no "刷新成功" toast.
        loadData(0);
    }

    private void onBackClick(View view) {
        finish();
    }

    // refresh 为 1 时，加载成功后提示刷新成功
    private void loadData(int refresh) {
        new CoinTaskClient(this).queryStatus(new CoinTaskClient.Listener() {
            @Override
            public void onFailed(String error) {
                ToastUtils.show(InvitedActivity.this, error);
            }

            @Override
            public void onSuccess(String result) {
                List<Bills.HistoryBean> historyBeans = null;
                try {
                    JSONObject obj = new JSONObject(result);
                    // getString throws JSONException when "history" is absent. The catch below
                    // then leaves historyBeans null.
                    String bills = obj.getString("history");
                    if (StringUtils.isNotEmpty(bills)) {
                        historyBeans = new Gson().fromJson(bills, new TypeToken<List<Bills.HistoryBean>>() {
                        }.getType());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After a failed or empty parse the previous list and fragment stay as they were,
                // and no toast appears, even on a refresh.
                if (null == historyBeans || historyBeans.isEmpty()) {
                    return;
                }
                int size = historyBeans.size();
                firstLevelBills.clear();
                historyBills.clear();
                for (int i = 0; i < size; i++) {
                    Bills.HistoryBean bean = historyBeans.get(i);
                    // The constant is compared first, so an entry with a null level is skipped
                    // instead of throwing. For example, three entries with levels "一级代理", null and
                    // any other string put one entry in firstLevelBills.
                    if ("一级代理".equals(bean.getLvl())) {
                        firstLevelBills.add(bean);
                    }
                }
                // Index 0 is either the fragment built in initViews or the one instantiateItem
                // stored after the pager restored its page.
                fragments.get(0).showHistory(firstLevelBills);
                if (refresh == 1)
                    ToastUtils.show(InvitedActivity.this, "刷新成功");
            }
        });
    }

    private void onRefreshClick(View view) {
        // A second tap inside the 3000 ms window gets only the warning toast. Otherwise
        // loadData(1) runs and shows the success toast once a non-empty list arrives.
        if (!AppUtil.isFastClick(3000)) {
            loadData(1);
        } else {
            ToastUtils.show(this, "请不要快速点击");
        }
    }
}
