/*
 * Checks order reporting, VIP activation, payment signing and the sign-in check against the test
 * server. report sends a RealInfo through OrderSubmitter and waits for the callback. Type "4" adds
 * an order and is reduced to "ok", other types give the body, and failures give "failed " with the
 * message. VIP state is read back through an ActionReporter report, so it can be compared before
 * and after an order is marked paid.
 */
package com.my.ggjmly.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.bl.bizinterface.model.Data;
import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.common.user.SignChecker;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.pay.wechat.ActionReporter;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.user.OrderRequest;
import com.my.ggjmly.share.user.OrderSubmitter;
import com.my.ggjmly.share.user.SignClient;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import stub.server.AccountApi;

/** Orders, payment sign and sign-in check. */
public class OrderTest extends AppTestBase {

    @Test
    public void reportedOrderIsListedUnpaid() {
        login("13800000021");
        RealInfo info = new RealInfo();
        info.out_trade_no = "";
        info.fee = "30";
        info.paid = "30";
        info.anchorname = "小美";
        info.text = "欢迎光临";
        assertEquals("ok", report("4", info));
        // Type "1" returns the user's orders as JSON that Gson maps onto Data. Exactly one order,
        // the one just reported, must be listed.
        String body = report("1", new RealInfo());
        Data data = new Gson().fromJson(body, Data.class);
        assertEquals(1, data.order.size());
        assertEquals("小美", data.order.get(0).anchorname);
        assertEquals("0", data.order.get(0).paid); // the client's "paid" does not pay
    }

    @Test
    public void vipCountsOnlyOncePaid() {
        login("13800000024");
        // The VIP order has no effect until AccountApi.markPaid accepts it; before that, the
        // refreshed VIP name is empty.
        String prepay = order(callback -> new OrderRequest(context()).requestPayOrder(callback, 30, 0, "vip_month", ""));
        assertEquals("", refreshedVipName());
        AccountApi.markPaid(prepay);
        assertEquals("VIP会员", refreshedVipName());
    }

    private String refreshedVipName() {
        // The report must succeed with an empty answer. vipName is read only after it, since it is
        // the report that brings the current VIP state.
        assertEquals("", reported(callback -> ActionReporter.getInstance(context()).report("", callback)));
        return UserSession.getInstance(context()).vipName;
    }

    @Test
    public void ordersNeedALogin() {
        // Without a login the server refuses the listing, which reaches the caller through
        // onFailed.
        assertEquals("failed 请先登录", report("1", new RealInfo()));
    }

    @Test
    public void paymentSign() {
        login("13800000022");
        // The sign is checked only by its length of 32 characters.
        assertEquals(32, answer(callback -> new SignClient(context()).requestSign(callback, "1")).length());
    }

    @Test
    public void signInCheck() throws Exception {
        login("13800000023");
        AtomicReference<String> data = new AtomicReference<>();
        new SignChecker(context()).check(new SignChecker.Callback() {
            @Override
            public void onSuccess(String d) {
                data.set(d);
            }

            @Override
            public void onFailed(String msg) {
                data.set("failed " + msg);
            }
        });
        waitFor(() -> data.get() != null);
        // A user who has just logged in has not signed in yet, so issign is "0".
        assertEquals("0", new JSONObject(data.get()).getString("issign"));
    }

    private String report(String type, RealInfo info) {
        AtomicReference<String> r = new AtomicReference<>();
        new OrderSubmitter(context()).reportOrder(type, info, new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                // For type "4" only success matters, so the body is replaced by "ok".
                r.set("4".equals(type) ? "ok" : body);
            }

            @Override
            public void onFailed(String msg) {
                r.set("failed " + msg);
            }
        });
        waitFor(() -> r.get() != null);
        return r.get();
    }

    @Test
    public void signAndOrderReportHearOfANetworkFailure() {
        login("13800000025");
        System.setProperty("ggjmly.server", "http://127.0.0.1:1/"); // the server is down
        // The sign request and the order report must both reach onFailed when the server cannot be
        // reached.
        assertTrue(answer(callback -> new SignClient(context()).requestSign(callback, "1")).startsWith("failed "));
        assertTrue(report("1", new RealInfo()).startsWith("failed "));
    }
}
