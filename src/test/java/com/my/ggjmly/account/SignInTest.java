/*
 * Covers the task centre. Signing in for today adds coins on the stub server and shows the new
 * balance, while a second sign-in on the same day is refused. The watch-video button opens the
 * reward video page. A page opened without storage access shows the week only after the permission
 * is granted and a userinfo refresh is posted. Pages that listen on RxBus are closed at the end of
 * each test, so events from later tests never reach them.
 */
package com.my.ggjmly.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.start.Host;
import com.my.ggjmly.ui.usercenter.RewardVideoAdsHelpActivity;
import com.my.ggjmly.ui.usercenter.TaskCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

public class SignInTest extends AppTestBase {

    @Test
    public void signInTodayGetsCoins_secondSignInSameDayRefused() {
        // Storage access is granted first; without it the grid has no days, as the third test
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        login("13800000701");
        StubServer.User user = StubServer.userById(UserSession.userId);
        // Coins are read from the server's user record, which changes only through the app's
        // calls.
        int before = user.coins;
        TaskCenterActivity a = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.m_sign_gv);
        assertEquals(7, grid.getAdapter().getCount());
        // Day cells are made by the adapter's getView and clicked directly; the first cell is the
        // one expected to sign in for today.
        grid.getAdapter().getView(0, null, grid).performClick();
        waitFor(() -> user.coins > before);
        int after = user.coins;
        assertTrue(after > before);
        // 我的金币 shows the server's new balance
        TextView coins = a.findViewById(R.id.coins_num);
        // The balance view is awaited separately, because it changes after the server record does.
        waitFor(() -> coins.getText().toString().equals(String.valueOf(after)));
        assertEquals(String.valueOf(after), coins.getText().toString());

        // Pressing another cell on the same day brings the refusal toast and leaves the balance
        // unchanged.
        grid.getAdapter().getView(1, null, grid).performClick();
        waitFor(() -> true);
        assertEquals("今天已经签到过了，明天再来吧", ShadowToast.getTextOfLatestToast());
        assertEquals(after, user.coins);
    }

    @Test
    public void watchVideoOpensRewardVideoScreen() {
        // No login or permission is set up here; only the button's launch is checked.
        ActivityController<TaskCenterActivity> page = Robolectric.buildActivity(TaskCenterActivity.class).setup();
        page.get().findViewById(R.id.next).performClick();
        assertEquals(RewardVideoAdsHelpActivity.class.getName(),
                shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
        // leaves the event bus, or the next test's sign-in event reaches this page
        page.destroy();
    }

    @Test
    public void storageGrantedAfterOpeningThenProfileRefreshShowsTheWeek() {
        login("13800000702");
        // Host drives the app from its home screen, tapping the mine tab and then the task entry.
        Host host = home();
        host.tap(R.id.m_mine_ll);
        host.tap(R.id.m_task_ll);
        assertTrue(host.runUntil(() -> host.onTop("TaskCenterActivity")));
        GridView grid = host.top().findViewById(R.id.m_sign_gv);
        // Because the page opened before storage access was granted, its grid has no days.
        assertEquals(0, grid.getAdapter().getCount());
        shadowOf(host.app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // A userinfo action on the "refresh" tag is posted, then host.run(100) is called before
        // the checks, so the open page refills its grid.
        RxBus.get().post("refresh", new RefreshEvent("userinfo"));
        host.run(100);
        assertEquals(7, grid.getAdapter().getCount());
        // The tip states the seven-day streak reward of 28 coins.
        assertEquals("连续签到满7天，可领取28金币", ((TextView) host.top().findViewById(R.id.m_tip_tv)).getText().toString());
        // closes the task centre and home, so no page of this test hears the next test's events
        host.back();
        host.top().finish();
        host.run(100);
    }
}
