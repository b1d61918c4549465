/*
 * Checks that RefreshEvent objects posted on the RxBus under the "refresh" tag reach a subscriber
 * method of the test itself in posting order, with their action, position and attached payload
 * intact. The test registers itself, posts two events, waits until both are recorded, and
 * unregisters in a finally block. Only after that does it assert on the recorded list.
 */
package com.my.ggjmly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.bl.bizinterface.model.CouponInfos;
import com.my.ggjmly.bl.rxbus.RefreshEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ModelEventTest extends AppTestBase {
    /**
     * Filled by onRefresh on the main thread; the assertions read index 0 and then 1, so they rely
     * on the events arriving in the order they were posted.
     */
    private final List<RefreshEvent> received = new ArrayList<>();

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        received.add(event);
    }

    @Test
    public void aRefreshEventReachesASubscriberWithItsData() {
        RxBus.get().register(this);
        try {
            RefreshEvent tab = new RefreshEvent("work_index");
            tab.position = 1;
            RxBus.get().post("refresh", tab);
            CouponInfos coupon = new CouponInfos();
            coupon.price = "10";
            RefreshEvent got = new RefreshEvent("coupon_get");
            // The payload travels as the event's data and is read back typed as CouponInfos by
            // getData below.
            got.setData(coupon);
            RxBus.get().post("refresh", got);
            // Delivery goes to the main thread, so the test polls until both events are recorded
            // instead of asserting right after post.
            waitFor(() -> received.size() == 2);
        } finally {
            // Unregistering in finally stops this instance from receiving later refresh events,
            // even when the wait fails.
            RxBus.get().unregister(this);
        }
        assertEquals("work_index", received.get(0).action);
        assertEquals(1, received.get(0).position);
        CouponInfos coupon = received.get(1).getData();
        assertNotNull(coupon);
        assertEquals("10", coupon.price);
    }
}
