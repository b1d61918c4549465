package com.my.ggjmly.voices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.user.AnchorTypeRequest;
import com.my.ggjmly.share.user.OrderSubmitter;
import com.my.ggjmly.ui.fragment.RealAnchorFragment;
import com.my.ggjmly.ui.fragment.RealRecordFragment;
import com.my.ggjmly.ui.real.MakeActivity;
import com.my.ggjmly.ui.real.RealAnchorDetailActivity;
import com.my.ggjmly.ui.real.RealPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import support.json.core.ClickSpanHelper;

/** Real voice actors: listed by type, one opened, an order placed (left unpaid), my orders listed. */
public class RealVoiceTest extends AppTestBase {
    private static final String TEXT = "新店开业，全场八折，欢迎光临！";

    private static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private static ListView listOfPage(ViewPager pager, int page) {
        Fragment list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return list.getView() == null ? null : list.getView().findViewById(R.id.m_real_lv);
    }

    /** The actors under the tab of the first real category; the first one gets an order, paid by WeChat. */
    private AnchorDetails.AnchorsBean orderFromFirstActor() {
        AnchorTypes[] types = new AnchorTypes[1];
        new AnchorTypeRequest(context()).request(r -> types[0] = new ClickSpanHelper().fromJson(r, AnchorTypes.class));
        waitFor(() -> types[0] != null);
        AnchorTypes.ItemsBean category = types[0].getItems().get(0);

        AppCompatActivity host = host(new RealAnchorFragment());
        ViewPager pager = host.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        pager.setCurrentItem(1);
        waitFor(() -> listOfPage(pager, 1) != null && listOfPage(pager, 1).getAdapter().getCount() > 0);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) host.findViewById(R.id.m_slide_tab)).getChildAt(0);
        assertEquals("所有主播", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(category.getName(), ((TextView) tabs.getChildAt(1)).getText().toString());
        ListView list = listOfPage(pager, 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String actorTypes = ((AnchorDetails.AnchorsBean) list.getAdapter().getItem(i)).getAnchor().getType();
            assertTrue(Arrays.asList(actorTypes.split(",")).contains(category.getType()));
        }
        assertTrue(listOfPage(pager, 0).getAdapter().getCount() >= list.getAdapter().getCount());

        AnchorDetails.AnchorsBean actor = (AnchorDetails.AnchorsBean) list.getAdapter().getItem(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(actor.getAnchor().getId(), open.getStringExtra("id"));
        RealAnchorDetailActivity detail = Robolectric.buildActivity(RealAnchorDetailActivity.class, open).setup().get();
        assertEquals(actor.getAnchor().getDesc(), ((TextView) detail.findViewById(R.id.m_intro_tv)).getText().toString());

        detail.findViewById(R.id.m_make_btn).performClick();
        MakeActivity make = Robolectric.buildActivity(MakeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) make.findViewById(R.id.m_text_et)).setText(TEXT);
        ((EditText) make.findViewById(R.id.m_phone_et)).setText("13800000081");
        make.findViewById(R.id.m_submit_tv).performClick();
        RealPayActivity pay = Robolectric.buildActivity(RealPayActivity.class, shadowOf(make).getNextStartedActivity()).setup().get();
        pay.findViewById(R.id.m_pay_tv).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return actor;
    }

    @Test
    public void actorsListedOneOpenedOrderPlacedUnpaid() {
        login("13800000081");
        AnchorDetails.AnchorsBean actor = orderFromFirstActor();
        Data[] mine = new Data[1];
        new OrderSubmitter(context()).reportOrder("1", new RealInfo(), (HttpCallback) r -> mine[0] = new ClickSpanHelper().fromJson(r, Data.class));
        waitFor(() -> mine[0] != null);
        assertEquals(1, mine[0].order.size());
        RealInfo order = mine[0].order.get(0);
        assertEquals(actor.getAnchor().getId(), order.anchorid);
        assertEquals(TEXT, order.text);
        assertEquals("0", order.paid);
        assertFalse(order.out_trade_no.isEmpty());
    }

    @Test
    public void myOrdersListed() {
        login("13800000082");
        AnchorDetails.AnchorsBean actor = orderFromFirstActor();
        AppCompatActivity host = host(new RealRecordFragment());
        ListView list = host.findViewById(R.id.m_real_lv);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(actor.getAnchor().getName(), ((TextView) row.findViewById(R.id.m_anchor_tv)).getText().toString());
        assertEquals(TEXT, ((TextView) row.findViewById(R.id.m_text_tv)).getText().toString());
        assertEquals("待支付", ((TextView) row.findViewById(R.id.m_status_tv)).getText().toString());
    }
}
