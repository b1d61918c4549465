/*
 * Drives app launch through the Host helper from AppTestBase. Each test builds a Host, launches
 * it, and polls runUntil until a named activity is on top or a view condition holds, tapping views
 * by id or by visible text in between. toAgreement is the shared start for first-launch tests, and
 * home() supplies a Host already on the home screen. secondStartGoesStraightHome launches a second
 * Host after the first has passed the agreement.
 */
package com.my.ggjmly.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.viewpager.widget.ViewPager;

import com.my.ggjmly.ActivityStackManager;
import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.dialog.LoadingDialog;
import com.my.ggjmly.ui.main.BaseActivity;

import org.junit.Test;

import stub.server.AccountApi;
import stub.server.StubServer;

/** The start: agreement, home, its tabs and the way to the TTS editor, as a user meets them. */
public class StartTest extends AppTestBase {

    /** First start up to the agreement screen. */
    private static Host toAgreement() {
        Host host = new Host();
        host.launch();
        // Asserting here makes callers fail at the launch step rather than later on a missing
        // view.
        assertTrue(host.runUntil(() -> host.onTop("StatementActivity")));
        return host;
    }

    @Test
    public void firstStartShowsAgreementThenHomeWithAnchors() {
        Host host = toAgreement();
        // The screen text is the failure message, so a mismatch shows what was actually displayed.
        assertTrue(host.screen(), host.screen().contains("感谢您使用"));
        host.tap(R.id.m_sure_tv);
        assertTrue(host.runUntil(() -> host.onTop("HomeActivity")));
        // Waits for rows as well as the activity, because the anchor list may fill after
        // HomeActivity is already on top.
        assertTrue(host.runUntil(() -> host.rows(R.id.anchor_lv) > 0));
    }

    @Test
    public void disagreeOffersExitOrHome() {
        Host host = toAgreement();
        host.tap(R.id.m_cancle_tv);
        assertTrue(host.runUntil(() -> host.dialog() != null));
        host.tap(R.id.disagreement);
        assertTrue(host.screen(), host.screen().contains("退出应用") && host.screen().contains("进入主页"));
        // The exit and home choices are found by their labels, so the tap is by text.
        host.tap("进入主页");
        assertTrue(host.runUntil(() -> host.onTop("HomeActivity")));
    }

    @Test
    public void secondStartGoesStraightHome() {
        // Finishing the first Host's top screen ends that run, so the next launch starts fresh
        // with whatever the first run left behind.
        home().top().finish();
        Host again = new Host();
        again.launch();
        assertTrue(again.runUntil(() -> again.onTop("HomeActivity")));
        // started holds every activity the second Host opened, so even a brief agreement screen
        // fails this check.
        assertFalse(again.started.toString(), again.started.contains("StatementActivity"));
    }

    @Test
    public void tabButtonsSwitchTheFourTabs() {
        Host host = home();
        ViewPager pager = host.top().findViewById(R.id.viewpager);
        int[] tabs = {R.id.m_work_ll, R.id.m_real_ll, R.id.m_mine_ll, R.id.m_home_ll};
        for (int i = 0; i < tabs.length; i++) {
            host.tap(tabs[i]);
            // The expected page is (i + 1) % 4: tapping work, real, mine and home in turn selects
            // pages 1, 2 and 3, then wraps to 0.
            assertEquals((i + 1) % 4, pager.getCurrentItem());
        }
    }

    @Test
    public void addOpensTheEditorOnceStorageIsGranted() {
        Host host = home();
        host.tap(R.id.btn_add);
        assertNotNull("storage asked", host.dialog());
        host.tap("去授权");
        // outside collects intents sent out of the app, and the settings request must be among
        // them.
        assertFalse(host.outside.isEmpty());
        shadowOf(host.app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        host.leaveAndReturn();
        // After returning with the permission granted, no further settings intent is sent, so the
        // count stays at 1.
        assertEquals("settings asked again", 1, host.outside.size());
        host.tap(R.id.btn_add);
        assertTrue(host.runUntil(() -> host.onTop("TTSActivity")));
    }

    @Test
    public void serverTimeWithoutTimestampStillReachesTheAgreement() {
        // Replaces the "1114" handler with a bare ok reply for this test only.
        StubServer.on("1114", call -> StubServer.ok());
        try {
            toAgreement();
        } finally {
            // The finally block re-registers the AccountApi handlers, so the override cannot leak
            // into later tests.
            AccountApi.register();
        }
    }

    @Test
    public void showLoadingShowsItsDialog() {
        Host host = home();
        ((BaseActivity) host.top()).showLoading("加载中");
        // run(100) lets posted main-thread work show the dialog before it is checked.
        host.run(100);
        assertTrue(host.screen(), host.dialog() instanceof LoadingDialog);
    }

    /** Every screen finished at once (as a restart does): there is no top screen, and asking is no crash. */
    @Test
    public void noTopScreenOnceAllAreFinished() {
        home();
        ActivityStackManager.getInstance().finishAllActivities();
        assertNull(ActivityStackManager.getInstance().getTopActivity());
    }
}
