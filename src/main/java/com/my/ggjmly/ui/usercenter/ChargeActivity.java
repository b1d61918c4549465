package com.my.ggjmly.ui.usercenter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.hwangjr.rxbus.RxBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.ChargeInfo;
import com.my.ggjmly.bl.bizinterface.model.CouponInfos;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.dialog.CashCouponDialog;
import com.my.ggjmly.dialog.UseCouponDialog;
import com.my.ggjmly.ui.fragment.VipPayFragment;
import com.my.ggjmly.ui.main.BaseActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开通会员: VIP and SVIP plans (from the server, "1063"), one VipPayFragment each; extra "index"
 * picks the tab. The bottom entry redeems an exchange code (CashCouponDialog). When the server
 * offers a coupon, leaving the page the first time shows it (UseCouponDialog); taking it selects
 * the plan on its page ("vip_index"), where the payment is made.
 */
public class ChargeActivity extends BaseActivity {
    private static final String[] TITLES = {"VIP会员", "SVIP会员"};
    private static final String[] TYPES = {"vip", "svip"};
    private final List<List<ChargeInfo>> plans = new ArrayList<>();
    private CouponInfos coupon;
    private ViewPager viewPager;
    private boolean couponShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        findViewById(R.id.m_back_iv).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.m_coupon_tv).setOnClickListener(v -> new CashCouponDialog(this).show());
        viewPager = findViewById(R.id.m_charge_vp);
        loadPlans(0);
    }

    private void loadPlans(final int index) {
        Map<String, String> params = new HashMap<>();
        params.put("type", TYPES[index]);
        AccountRequest.post(this, "1063", params, new AccountRequest.Callback() {
            @Override
            public void onSuccess(JSONObject reply) {
                List<ChargeInfo> list = new Gson().fromJson(reply.optString("plans", "[]"),
                        new TypeToken<List<ChargeInfo>>() {
                        }.getType());
                plans.add(list);
                if (coupon == null && reply.has("coupon")) {
                    coupon = new Gson().fromJson(reply.optString("coupon"), CouponInfos.class);
                }
                if (index + 1 < TYPES.length) {
                    loadPlans(index + 1);
                } else {
                    showPages();
                }
            }

            @Override
            public void onFailed(String message) {
                toast(message);
            }
        });
    }

    private void showPages() {
        final List<Fragment> pages = new ArrayList<>();
        for (List<ChargeInfo> list : plans) {
            pages.add(VipPayFragment.newInstance(list));
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        ((SlidingTabLayout) findViewById(R.id.m_tab_stl)).setViewPager(viewPager, TITLES);
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    @Override
    public void onBackPressed() {
        final int tab = viewPager.getCurrentItem();
        if (couponShown || coupon == null || plans.size() <= tab || plans.get(tab).isEmpty()
                || new File(AnchorJsonParser.getFilePath()).exists()) {
            super.onBackPressed();
            return;
        }
        couponShown = true;
        List<ChargeInfo> list = plans.get(tab);
        ChargeInfo longest = Collections.max(list, (a, b) -> a.getQuantityInt() - b.getQuantityInt());
        final int planIndex = list.indexOf(longest);
        UseCouponDialog dialog = new UseCouponDialog(this);
        dialog.setCouponInfos(coupon);
        dialog.setChargeInfo(longest);
        dialog.setVipType(tab);
        dialog.setCouponIndex(planIndex);
        dialog.setListener((payType, index) -> {
            RefreshEvent event = new RefreshEvent("vip_index");
            event.type = tab;
            event.position = index;
            RxBus.get().post("refresh", event);
        });
        dialog.show();
    }
}
