/*
 * Fetches the plans of one membership type with request "1063", keeps the plan list and any
 * offered coupon, and shows the plans in a VipPayFragment. Back, from the button or the system,
 * goes through onBackPressed. The first time, it may show a coupon dialog for the plan of largest
 * quantity instead of leaving. Accepting the coupon posts "vip_index" with the type and the plan's
 * position, so the fragment selects that plan.
 */
package com.my.ggjmly.ui.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.google.gson.Gson;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开通会员: the plans of one membership type (from the server, "1063"), shown by a VipPayFragment;
 * extra "index" picks the type (0 VIP, 1 SVIP). One page at a time, since the page takes the coupon
 * events ("coupon_get", "vip_index") as its own. The bottom entry redeems an exchange code
 * (CashCouponDialog). When the server offers a coupon, leaving the page the first time shows it
 * (UseCouponDialog); taking it selects the plan on the page ("vip_index"), where the payment is made.
 */
public class ChargeActivity extends BaseActivity {
    /**
     * TITLES and TYPES are read with the same index: 0 gives the VIP title and type "vip", 1 the
     * SVIP ones.
     */
    private static final String[] TITLES = {"开通VIP会员", "开通SVIP会员"};
    private static final String[] TYPES = {"vip", "svip"};
    private List<ChargeInfo> plans;
    private CouponInfos coupon;
    private int index;
    /**
     * Set once the coupon dialog has been shown, so the next back leaves the page.
     */
    private boolean couponShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        findViewById(R.id.m_back_iv).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.m_coupon_tv).setOnClickListener(v -> new CashCouponDialog(this).show());
        index = getIntent().getIntExtra("index", 0);
        ((TextView) findViewById(R.id.m_title_tv)).setText(TITLES[index]);
        Map<String, String> params = new HashMap<>();
        params.put("type", TYPES[index]);
        AccountRequest.post(this, "1063", params, new AccountRequest.Callback() {
            @Override
            public void onSuccess(JSONObject reply) {
                // The reply comes after the request thread finishes; if the page is gone by then,
                // nothing is shown.
                if (isDestroyed()) {
                    return;
                }
                plans = ChargeInfo.plansOf(reply);
                if (reply.has("coupon")) {
                    coupon = new Gson().fromJson(reply.optString("coupon"), CouponInfos.class);
                }
                // commitAllowingStateLoss lets the fragment be placed even if the reply arrives
                // after the activity state was saved.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.m_charge_fl, VipPayFragment.newInstance(plans)).commitAllowingStateLoss();
            }

            @Override
            public void onFailed(String message) {
                toast(message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when the coupon was already offered, when no coupon or no plans came
        // back, or when the file at AnchorJsonParser.getFilePath() exists.
        if (couponShown || coupon == null || plans == null || plans.isEmpty()
                || new File(AnchorJsonParser.getFilePath()).exists()) {
            super.onBackPressed();
            return;
        }
        couponShown = true;
        // Picks the plan with the largest quantity: quantities 1, 3 and 12 select the 12 plan, and
        // indexOf gives its position for the dialog.
        ChargeInfo longest = Collections.max(plans, (a, b) -> a.getQuantityInt() - b.getQuantityInt());
        UseCouponDialog dialog = new UseCouponDialog(this);
        dialog.setCouponInfos(coupon);
        dialog.setChargeInfo(longest);
        dialog.setVipType(index);
        dialog.setCouponIndex(plans.indexOf(longest));
        dialog.setListener((payType, position) -> {
            RefreshEvent event = new RefreshEvent("vip_index");
            event.type = index;
            event.position = position;
            RxBus.get().post("refresh", event);
        });
        dialog.show();
    }
}
