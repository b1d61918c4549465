/*
 * Checks the coin, wallet and invite calls against the test server through CoinTaskClient,
 * ConfirmDialog and OrderRequest. call and spend turn each asynchronous callback into a string:
 * the body on success, or "failed " plus the message. This lets tests compare plain strings.
 * Logins switch the current user between steps, so the account a call acts on is the one from the
 * last login before it.
 */
package com.my.ggjmly.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.share.user.CoinTaskClient;
import com.my.ggjmly.share.user.ConfirmDialog;
import com.my.ggjmly.share.user.OrderRequest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import stub.server.AccountApi;

public class CoinsTest extends AppTestBase {

    @Test
    public void balanceSpendAndPaidPurchase() throws Exception {
        login("13800000011");
        assertEquals("0", coins());
        assertEquals("failed 金币不足", spend("10"));

        // Creating the order credits nothing. Only after AccountApi.markPaid accepts the prepay id
        // does the balance read 10.
        String prepay = order(callback -> new OrderRequest(context()).requestSimpleOrder(callback, 1.0, 0, "coin", ""));
        assertEquals("0", coins()); // unpaid order: nothing credited
        assertTrue(AccountApi.markPaid(prepay));
        assertEquals("10", coins());
        // Spending 4 of the 10 coins must leave 6, returned as the new balance.
        assertEquals("6", spend("4"));
    }

    @Test
    public void walletAndInviteStatus() throws Exception {
        login("13800000012");
        // The first user's id is kept so that the second user can bind it as inviter. Binding the
        // same inviter a second time must be refused.
        String inviter = UserSession.userId;
        login("13800000013");
        assertTrue(call(l -> new CoinTaskClient(context()).bindUser(l, inviter)).contains("\"status\":\"0\""));
        assertEquals("failed 已经绑定过邀请人", call(l -> new CoinTaskClient(context()).bindUser(l, inviter)));
        String wallet = call(l -> new CoinTaskClient(context()).queryWallet(l));
        assertEquals(1, new JSONObject(wallet).getJSONArray("invitor").length());

        // Back as the inviter: the status history's first entry carries the level checked below.
        // Withdrawing 5 is refused, and withdrawing 1 leaves 0.00 cash.
        login("13800000012");
        String status = call(l -> new CoinTaskClient(context()).queryStatus(l));
        JSONObject first = new JSONObject(status).getJSONArray("history").getJSONObject(0);
        assertEquals("一级代理", first.getString("lvl"));
        assertEquals("failed 余额不足",
                call(l -> new CoinTaskClient(context()).withdrawCash(l, "acc", "Li", "13800000012", "5")));
        String left = call(l -> new CoinTaskClient(context()).withdrawCash(l, "acc", "Li", "13800000012", "1"));
        assertEquals("0.00", new JSONObject(left).getString("cash"));
    }

    private String coins() throws Exception {
        return new JSONObject(call(l -> new CoinTaskClient(context()).queryCoins(l))).getString("coins");
    }

    /**
     * Spends n coins through ConfirmDialog.consumeCoins. Gives the remaining balance on success,
     * or "failed " with the server's message.
     */
    private String spend(String n) {
        AtomicReference<String> r = new AtomicReference<>();
        new ConfirmDialog(context()).consumeCoins(new ConfirmDialog.Callback() {
            @Override
            public void onSuccess(String coins) {
                r.set(coins);
            }

            @Override
            public void onFailed(String descInfo) {
                r.set("failed " + descInfo);
            }
        }, n, "导出", "1");
        waitFor(() -> r.get() != null);
        return r.get();
    }

    /**
     * Lets each test pass a lambda that starts one CoinTaskClient request with the listener that
     * call supplies.
     */
    interface Job {
        void run(CoinTaskClient.Listener l);
    }

    /** Runs one CoinTaskClient call: the body on success, "failed <text>" else. */
    private String call(Job job) {
        AtomicReference<String> r = new AtomicReference<>();
        job.run(new CoinTaskClient.Listener() {
            @Override
            public void onSuccess(String body) {
                r.set(body);
            }

            @Override
            public void onFailed(String descInfo) {
                r.set("failed " + descInfo);
            }
        });
        waitFor(() -> r.get() != null);
        return r.get();
    }

    @Test
    public void spendingHearsOfANetworkFailure() {
        login("13800000014");
        // Nothing listens on port 1 of the loopback address, so the spend must fail and still
        // reach onFailed, or the wait would never end.
        System.setProperty("ggjmly.server", "http://127.0.0.1:1/"); // the server is down
        assertTrue(spend("1").startsWith("failed "));
    }
}
