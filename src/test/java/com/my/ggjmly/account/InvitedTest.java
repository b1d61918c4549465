/*
 * Checks the invited-users screen and the invite bills fragment. invite makes one account bind
 * another as its inviter through CoinTaskClient. The tests then open InvitedActivity and count the
 * rows in its RecyclerView, also after a rotation and after a return from the back stack. The last
 * test seeds a stored bill under the PayBillsData preference and checks that the fragment writes
 * the stored data again with today's date. UserSession.userId always reflects the latest login
 * call.
 */
package com.my.ggjmly.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.Bills;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.share.user.CoinTaskClient;
import com.my.ggjmly.ui.fragment.InviteCashFragment;
import com.my.ggjmly.ui.fragment.InvitedFragment;
import com.my.ggjmly.ui.usercenter.InvitedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import common.common.config.Prefs;
import com.google.gson.Gson;

public class InvitedTest extends AppTestBase {

    /** invitee names inviter as the one who invited them; then inviter is signed in again. */
    private static void invite(String inviterPhone, String inviteePhone) {
        // The inviter's id is read right after its sign-in, because the next login replaces
        // UserSession.userId.
        login(inviterPhone);
        String inviter = UserSession.userId;
        login(inviteePhone);
        AtomicReference<String> bound = new AtomicReference<>();
        // bindUser runs as the invitee and is given the inviter's id. Success and failure both set
        // bound, so the wait ends either way, and a failure text is not checked here.
        new CoinTaskClient(context()).bindUser(new CoinTaskClient.Listener() {
            @Override
            public void onSuccess(String body) {
                bound.set(body);
            }

            @Override
            public void onFailed(String descInfo) {
                bound.set("failed " + descInfo);
            }
        }, inviter);
        waitFor(() -> bound.get() != null);
        // The inviter is signed in again so the screens opened afterwards show the inviter's own
        // list.
        login(inviterPhone);
    }

    /** Rows in the invited list on screen. */
    private static int rows(InvitedActivity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // A list with no adapter yet counts as zero rows, so waitFor can poll before the page has
        // loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void invitedUsersListed() {
        invite("13800000301", "13800000302");
        InvitedActivity a = Robolectric.buildActivity(InvitedActivity.class).setup().get();
        waitFor(() -> rows(a) > 0);
        // Exactly one row is expected: the single invitee bound above.
        assertEquals(1, rows(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void invitedUsersListedAgainAfterRotation() {
        invite("13800000303", "13800000304");
        ActivityController<InvitedActivity> page = Robolectric.buildActivity(InvitedActivity.class).setup();
        waitFor(() -> rows(page.get()) > 0);
        // recreate rebuilds the activity as a rotation would. page.get() then returns the new
        // instance, which is why each lambda calls it again instead of holding the old activity.
        page.recreate();
        waitFor(() -> rows(page.get()) > 0);
        assertEquals(1, rows(page.get()));
    }

    @Test
    public void historyShownAgainOnReturnFromTheBackStack() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is hosted in a bare FragmentActivity and fed data directly through
        // showHistory, so no server call is involved.
        InvitedFragment page = new InvitedFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Bills.HistoryBean invitee = new Bills.HistoryBean();
        invitee.lvl = "一级代理";
        invitee.time = "2026-01-01 10:00";
        page.showHistory(Collections.singletonList(invitee));
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().popBackStackImmediate();
        // getView here returns the view rebuilt after the pop, not the one showHistory first
        // filled.
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
    }

    @Test
    public void billsOfAnEarlierDayAreMadeAnewAndKeptForToday() {
        Bills.HistoryBean old = new Bills.HistoryBean();
        old.setTime("2020-01-01");
        old.setFee("100");
        // One bill dated on an earlier day is stored as JSON under the same preference key the
        // assertion reads back.
        Prefs.put(context(), "PayBillsData", new Gson().toJson(Collections.singletonList(old)));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, InviteCashFragment.newInstance(1)).commitNow();
        // Today's date in yyyy-MM-dd form, passed to formatTime as seconds since the epoch written
        // as a string.
        String today = AppUtil.formatTime(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd");
        assertTrue(((String) Prefs.get(context(), "PayBillsData", "")).contains(today));
    }
}
