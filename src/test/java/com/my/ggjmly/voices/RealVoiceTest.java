/*
 * Walks the real voice-actor flow end to end against the stub server: categories and actors
 * listed, an actor opened, an order placed through the make and pay screens, the user's orders
 * listed, and a finished order exported and shared. orderFromFirstActor performs the common path
 * and returns the chosen actor. Each test logs in first, since the order must belong to the
 * current UserSession. The last test marks the order paid and delivered through AccountApi before
 * opening the app via Host.
 */
package com.my.ggjmly.voices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetails;
import com.my.ggjmly.bl.bizinterface.model.AnchorTypes;
import com.my.ggjmly.bl.bizinterface.model.Data;
import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.user.AnchorTypeRequest;
import com.my.ggjmly.share.user.OrderSubmitter;
import com.my.ggjmly.ui.fragment.RealAnchorFragment;
import com.my.ggjmly.ui.fragment.RealRecordFragment;
import com.my.ggjmly.ui.real.MakeActivity;
import com.my.ggjmly.ui.real.RealAnchorDetailActivity;
import com.my.ggjmly.start.Host;
import com.my.ggjmly.ui.real.RealPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stub.server.AccountApi;
import stub.server.StubServer;
import com.google.gson.Gson;

/** Real voice actors: listed by type, one opened, an order placed (left unpaid), my orders listed, a finished one exported. */
public class RealVoiceTest extends AppTestBase {
    /**
     * The order text typed on the make screen, later expected back in the order record and the
     * order list.
     */
    private static final String TEXT = "新店开业，全场八折，欢迎光临！";

    /**
     * Hosts a fragment in a fresh bare activity, committed at once so its views exist on return.
     */
    private static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /**
     * Returns null while the page's fragment has no view yet, so callers can poll it inside
     * waitFor.
     */
    private static ListView listOfPage(ViewPager pager, int page) {
        Fragment list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return list.getView() == null ? null : list.getView().findViewById(R.id.m_real_lv);
    }

    /** The actors under the tab of the first real category; the first one gets an order, paid by WeChat. */
    private AnchorDetails.AnchorsBean orderFromFirstActor() {
        // A one-slot array lets the callback lambda store the parsed types.
        AnchorTypes[] types = new AnchorTypes[1];
        new AnchorTypeRequest(context()).request(r -> types[0] = new Gson().fromJson(r, AnchorTypes.class));
        waitFor(() -> types[0] != null);
        // The first server category is expected as tab 1, because tab 0 is the all-actors tab.
        AnchorTypes.ItemsBean category = types[0].getItems().get(0);

        AppCompatActivity host = host(new RealAnchorFragment());
        ViewPager pager = host.findViewById(R.id.viewpager);
        // More than one page is needed, since page 1 is the one under test.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        pager.setCurrentItem(1);
        waitFor(() -> listOfPage(pager, 1) != null && listOfPage(pager, 1).getAdapter().getCount() > 0);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) host.findViewById(R.id.m_slide_tab)).getChildAt(0);
        assertEquals("所有主播", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(category.getName(), ((TextView) tabs.getChildAt(1)).getText().toString());
        ListView list = listOfPage(pager, 1);
        // An actor's type is a comma-separated list; with "2,5" and category type "5", the split
        // gives ["2","5"] and the check passes.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String actorTypes = ((AnchorDetails.AnchorsBean) list.getAdapter().getItem(i)).getAnchor().getType();
            assertTrue(Arrays.asList(actorTypes.split(",")).contains(category.getType()));
        }
        // The all-actors page must list at least as many actors as any single category.
        assertTrue(listOfPage(pager, 0).getAdapter().getCount() >= list.getAdapter().getCount());

        AnchorDetails.AnchorsBean actor = (AnchorDetails.AnchorsBean) list.getAdapter().getItem(0);
        // Clicking the first row must start the detail screen with the actor id as the "id" extra.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(actor.getAnchor().getId(), open.getStringExtra("id"));
        RealAnchorDetailActivity detail = Robolectric.buildActivity(RealAnchorDetailActivity.class, open).setup().get();
        assertEquals(actor.getAnchor().getDesc(), ((TextView) detail.findViewById(R.id.m_intro_tv)).getText().toString());

        // The make button starts MakeActivity, the text and phone are filled, and submit starts
        // RealPayActivity.
        detail.findViewById(R.id.m_make_btn).performClick();
        MakeActivity make = Robolectric.buildActivity(MakeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) make.findViewById(R.id.m_text_et)).setText(TEXT);
        ((EditText) make.findViewById(R.id.m_phone_et)).setText("13800000081");
        make.findViewById(R.id.m_submit_tv).performClick();
        RealPayActivity pay = Robolectric.buildActivity(RealPayActivity.class, shadowOf(make).getNextStartedActivity()).setup().get();
        pay.findViewById(R.id.m_pay_tv).performClick();
        // Waits until the latest dialog is no longer showing, which ends the pay step; the order
        // stays unpaid.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return actor;
    }

    @Test
    public void actorsListedOneOpenedOrderPlacedUnpaid() {
        // Each test logs in with its own number, and the assertions expect exactly one order for
        // that account.
        login("13800000081");
        AnchorDetails.AnchorsBean actor = orderFromFirstActor();
        Data[] mine = new Data[1];
        // Asks the server for the logged-in user's orders, parsed into Data.
        new OrderSubmitter(context()).reportOrder("1", new RealInfo(), (HttpCallback) r -> mine[0] = new Gson().fromJson(r, Data.class));
        waitFor(() -> mine[0] != null);
        assertEquals(1, mine[0].order.size());
        RealInfo order = mine[0].order.get(0);
        assertEquals(actor.getAnchor().getId(), order.anchorid);
        assertEquals(TEXT, order.text);
        // "0" in paid marks the order as unpaid, as the test name states.
        assertEquals("0", order.paid);
        // A trade number must already be assigned to the unpaid order.
        assertFalse(order.out_trade_no.isEmpty());
    }

    @Test
    public void myOrdersListed() {
        login("13800000082");
        AnchorDetails.AnchorsBean actor = orderFromFirstActor();
        AppCompatActivity host = host(new RealRecordFragment());
        ListView list = host.findViewById(R.id.m_real_lv);
        // The order list loads from the server, so rows are awaited before counting.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(actor.getAnchor().getName(), ((TextView) row.findViewById(R.id.m_anchor_tv)).getText().toString());
        assertEquals(TEXT, ((TextView) row.findViewById(R.id.m_text_tv)).getText().toString());
        // An unpaid order is shown as "待支付".
        assertEquals("待支付", ((TextView) row.findViewById(R.id.m_status_tv)).getText().toString());
    }

    @Test
    public void finishedOrderExportsItsRecording() throws Exception {
        login("13800000083");
        orderFromFirstActor();
        String tradeNo = null;
        // Picks the trade number of the order owned by the current user from the stub server's
        // order map; with several matches the last one seen wins.
        for (com.alibaba.fastjson.JSONObject o : AccountApi.ORDERS.values()) {
            if (UserSession.userId.equals(o.getString("owner"))) tradeNo = o.getString("out_trade_no");
        }
        // markPaid and deliver must both succeed to move the order to finished with a recording on
        // the stub server.
        assertTrue(AccountApi.markPaid(tradeNo));
        assertTrue(AccountApi.deliver(tradeNo)); // the actor's part
        // A fresh temporary directory serves as external storage, so the export writes where the
        // test can read it.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("real-sd"));
        Host host = home();
        shadowOf(host.app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        host.tap(R.id.m_work_ll);
        host.tap("真人配音");
        ListView orders = null;
        // The orders list lives in a page fragment nested in the top activity's fragments, so both
        // levels are searched.
        for (Fragment f : ((AppCompatActivity) host.top()).getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page instanceof RealRecordFragment) orders = page.getView().findViewById(R.id.m_real_lv);
            }
        }
        // Copied into a local variable because orders is reassigned above and so cannot be
        // captured by the lambdas.
        ListView list = orders;
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 1));
        android.view.View row = list.getAdapter().getView(0, null, list);
        // A paid and delivered order is shown as "已完成", which offers the export button.
        assertEquals("已完成", ((TextView) row.findViewById(R.id.m_status_tv)).getText().toString());
        row.findViewById(R.id.m_export_tv).performClick();
        assertTrue(host.runUntil(() -> host.onTop("ExportActivity")));
        host.tap(R.id.export_phone);
        RealInfo order = (RealInfo) host.top().getIntent().getSerializableExtra("real_data");
        // The dialog shows the saved path as a user-facing string built from the order id.
        String shown = "存储卡/0_声语/" + order.id + ".mp3";
        assertTrue(host.screen(), host.runUntil(() -> host.dialog() != null && host.screen().contains(shown)));
        // The exported file must equal, byte for byte, the recording the stub server keeps under
        // real/ for this trade number.
        byte[] recording = Files.readAllBytes(new File(StubServer.filesDir(), "real/" + tradeNo + ".mp3").toPath());
        assertArrayEquals(recording, Files.readAllBytes(new File(AnchorJsonParser.getAppDir() + order.id + ".mp3").toPath()));
        host.dialog().dismiss();
        // Installs a receiver for shared audio before the share taps.
        installAudioSharingApp();
        for (int target : new int[]{R.id.export_wx, R.id.export_other}) {
            host.run(1000);
            host.tap(target);
        }
        assertTrue(host.runUntil(() -> host.outside.size() == 2));
        assertEquals("com.tencent.mm", host.outside.get(0).getPackage());
        // The first share is sent directly; the second is a chooser whose real send intent is its
        // EXTRA_INTENT.
        for (Intent send : new Intent[]{host.outside.get(0), host.outside.get(1).getParcelableExtra(Intent.EXTRA_INTENT)}) {
            // The stream URI path has "/external/" before a path relative to external storage, so
            // the prefix is cut and the rest is resolved there.
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertArrayEquals(recording, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                    uri.getPath().substring("/external/".length())).toPath()));
        }
    }
}
