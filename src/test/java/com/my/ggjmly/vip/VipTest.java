/*
 * Opens ChargeActivity at index 0 so that it hosts a VipPayFragment in m_charge_fl, waits until
 * the fragment's view exists, then reads or taps that view. plans and total turn the plan grid and
 * the total label into strings and compare them with the server's prices. alertMessage and order
 * read the latest AlertDialog and the server's ORDERS map. The payment tests vary sign-in and
 * agreement state to reach each branch behind the pay button.
 */
package com.my.ggjmly.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.dialog.ShowVipXieyiDialog;
import com.my.ggjmly.dialog.UseCouponDialog;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.ui.fragment.VipPayFragment;
import com.my.ggjmly.ui.usercenter.ChargeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.server.AccountApi;

/** The VIP page (ChargeActivity showing a VipPayFragment) against the stand-in's plans. */
public class VipTest extends AppTestBase {
    private ChargeActivity page;

    /** Opens the VIP page as JoinVipDialog does (index 0) and waits for its plans. */
    private VipPayFragment openVipPage() {
        page = Robolectric.buildActivity(ChargeActivity.class, new Intent().putExtra("index", 0)).setup().get();
        // The fragment attaches after setup and its view exists only once it is created, so both
        // are waited for.
        waitFor(() -> vipPage() != null && vipPage().getView() != null);
        return vipPage();
    }

    private VipPayFragment vipPage() {
        return (VipPayFragment) page.getSupportFragmentManager().findFragmentById(R.id.m_charge_fl);
    }

    private static String plans(VipPayFragment vip) {
        // Each row is built with getView and no parent, just to read its name and price; the rows
        // are joined by spaces.
        ListAdapter grid = ((android.widget.GridView) vip.getView().findViewById(R.id.m_vip_gv)).getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            View row = grid.getView(i, null, null);
            rows.append(((TextView) row.findViewById(R.id.m_name_tv)).getText())
                    .append(((TextView) row.findViewById(R.id.m_price_tv)).getText()).append(' ');
        }
        // trim removes the trailing space added after the last row.
        return rows.toString().trim();
    }

    /** The total beside the pay button (the plan rows reuse the id m_price_tv). */
    private static String total(VipPayFragment vip) {
        View pay = vip.getView().findViewById(R.id.m_pay_tv);
        // The total is the first child of the pay button's parent, found by position because
        // m_price_tv also names each plan row's price.
        return ((TextView) ((android.view.ViewGroup) pay.getParent()).getChildAt(0)).getText().toString();
    }

    private static void click(VipPayFragment vip, int id) {
        vip.getView().findViewById(id).performClick();
    }

    private static String alertMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not an AlertDialog, so the equality checks then
        // fail on a null message.
        return d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage().toString() : null;
    }

    @Test
    public void plansAndPricesFromServer() {
        VipPayFragment vip = openVipPage();
        assertEquals("1个月￥25 3个月￥58 1年(推荐)￥98", plans(vip));
        // The total equals the year plan's ￥98, so that plan is the one selected on open.
        assertEquals("总计：￥98", total(vip));
    }

    @Test
    public void payWithoutLoginAsksToLogIn() {
        VipPayFragment vip = openVipPage();
        click(vip, R.id.m_pay_tv);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您尚未登录，请先登录!", ((TextView) ask.findViewById(R.id.confirm_message_tv)).getText().toString());
        ask.findViewById(R.id.confirm_ok_tv).performClick();
        assertEquals("com.my.ggjmly.ui.usercenter.LoginActivity",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payWithoutAgreementAsksForIt() {
        // Signed in, but the agreement box is not ticked, so paying opens the agreement dialog
        // first and the pay confirmation after it.
        login("13800001001");
        VipPayFragment vip = openVipPage();
        click(vip, R.id.m_pay_tv);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowVipXieyiDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.m_sure_tv).performClick();
        assertEquals("确认使用支付宝支付？", alertMessage());
    }

    @Test
    public void wechatPayWithoutWechatLeavesOrderUnpaid() {
        login("13800001002");
        VipPayFragment vip = openVipPage();
        click(vip, R.id.m_wxpay_ll);
        // Ticking m_agree_iv first skips the agreement dialog that payWithoutAgreementAsksForIt
        // meets.
        click(vip, R.id.m_agree_iv);
        click(vip, R.id.m_pay_tv);
        assertEquals("确认使用微信支付？", alertMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the server holds an order for this user and the latest dialog has closed.
        waitFor(() -> order(UserSession.userId) != null && !ShadowDialog.getLatestDialog().isShowing());
        JSONObject order = order(UserSession.userId);
        // the pay request reached the WeChat SDK, which reports WeChat missing (no app to hand it to)
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq failed")));
        assertEquals("vip", order.getString("ordertype"));
        // The year plan is stored as 365 days with fee "98.00"; status "0" means the order stays
        // unpaid.
        assertEquals(365, order.getIntValue("days"));
        assertEquals("98.00", order.getString("fee"));
        assertEquals("0", order.getString("status"));
    }

    @Test
    public void couponLowersPlanPrice() {
        VipPayFragment vip = openVipPage();
        // Pressing back on the VIP page offers the coupon dialog instead of leaving.
        page.onBackPressed();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof UseCouponDialog);
        assertEquals("88", ((TextView) offer.findViewById(R.id.m_discount_price_tv)).getText().toString());
        offer.findViewById(R.id.m_agree_iv).performClick();
        offer.findViewById(R.id.m_buy_tv).performClick();
        waitFor(() -> true);
        // ￥98 less the coupon gives ￥88, shown here as "￥88.0", unlike the plain "￥98" of the
        // untouched page.
        assertEquals("总计：￥88.0", total(vip));
        assertEquals(View.VISIBLE, vip.getView().findViewById(R.id.m_get_coupon_ll).getVisibility());
        // The page stays open after the coupon is used.
        assertFalse(page.isFinishing());
    }

    private static JSONObject order(String userId) {
        // Returns the first order whose owner matches, or null when none does; with several orders
        // for one user, map order decides which is returned.
        for (JSONObject o : AccountApi.ORDERS.values()) {
            if (userId.equals(o.getString("owner"))) return o;
        }
        return null;
    }

    @Test
    public void unknownExchangeCodeIsReported() {
        login("13800001003");
        // Opened directly, without waiting for plans, since only the coupon sheet is used.
        page = Robolectric.buildActivity(ChargeActivity.class, new Intent().putExtra("index", 0)).setup().get();
        page.findViewById(R.id.m_coupon_tv).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) sheet.findViewById(R.id.m_coupon_et)).setText("C0000");
        sheet.findViewById(R.id.m_pay_tv).performClick();
        // The sheet closes once the server answers; the toast is checked only after that.
        waitFor(() -> !sheet.isShowing());
        assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
    }
}
