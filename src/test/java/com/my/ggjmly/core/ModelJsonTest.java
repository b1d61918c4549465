/*
 * Parses sample server replies into the model classes with Gson and with fastjson, and checks that
 * the fields survive. One test reads an anchor list with Gson, writes one entry with fastjson and
 * reads it back as AnchorDetail. Another adds an entry to a fastjson-parsed type list and reads it
 * back through Gson. The last parses an order list, a sign-in reply and a split-text reply.
 */
package com.my.ggjmly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetail;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetails;
import com.my.ggjmly.bl.bizinterface.model.AnchorTypes;
import com.my.ggjmly.bl.bizinterface.model.Data;
import com.my.ggjmly.bl.bizinterface.model.SignInfos;
import com.my.ggjmly.bl.bizinterface.model.SynInfos;

import org.junit.Test;

/** The models read the replies as the server sends them, with Gson and with fastjson. */
public class ModelJsonTest extends AppTestBase {
    /**
     * One anchor entry with a nested anchor object and a sample list; price and type are plain
     * strings, so the price is compared as a whole string after the round trip.
     */
    private static final String ANCHORS = "{\"status\":\"0\",\"anchors\":[{\"anchor\":{\"id\":\"al_sijia\","
            + "\"name\":\"思佳\",\"lg\":\"zh_en\",\"price\":\"10,0|20,5\",\"type\":\"2,3\",\"vaild\":\"1\","
            + "\"issvip\":\"0\",\"icon\":\"http://h/i.png\"},\"sample\":[{\"name\":\"和自己对话\",\"url\":\"http://h/1.mp3\"}]}]}";

    @Test
    public void anAnchorOfTheListBecomesAnAnchorDetailAsAnchorManagerDoes() {
        // Gson maps the reply onto AnchorDetails, whose anchors list holds AnchorsBean entries
        // shaped like AnchorDetail.
        AnchorDetails details = new Gson().fromJson(ANCHORS, AnchorDetails.class);
        AnchorDetails.AnchorsBean bean = details.getAnchors().get(0);
        assertEquals("思佳", bean.getAnchor().getName());
        // AnchorManager writes each anchor out as one JSON line and reads it back as AnchorDetail
        AnchorDetail detail = JSON.parseObject(JSON.toJSONString(bean), AnchorDetail.class);
        assertEquals("al_sijia", detail.getAnchor().getId());
        assertEquals("1", detail.getAnchor().getVaild());
        assertEquals("10,0|20,5", detail.getAnchor().getPrice());
        assertEquals("http://h/1.mp3", detail.getSample().get(0).getUrl());
        // A Gson round trip of the same bean must give the same lg value as the fastjson path, so
        // both libraries map that field alike.
        assertEquals(detail.getAnchor().getLg(), new Gson().fromJson(new Gson().toJson(bean), AnchorDetail.class).getAnchor().getLg());
    }

    @Test
    public void typesKeepAnAddedColumnThroughFastjson() {
        AnchorTypes types = JSON.parseObject("{\"items\":[{\"id\":\"1\",\"name\":\"男声\",\"type\":\"1\",\"tag\":\"hot\"}]}", AnchorTypes.class);
        AnchorTypes.ItemsBean all = new AnchorTypes.ItemsBean();
        all.setId("0");
        all.setName("所有主播");
        all.setType("0");
        // Inserting at index 0 puts the new entry first and moves the parsed one to index 1; it
        // also needs the list fastjson built to accept additions.
        types.getItems().add(0, all);
        AnchorTypes back = new Gson().fromJson(JSON.toJSONString(types), AnchorTypes.class);
        assertEquals(2, back.getItems().size());
        assertEquals("所有主播", back.getItems().get(0).getName());
        assertEquals("hot", back.getItems().get(1).getTag());
        // The added entry never had a tag set, so it stays null through fastjson and Gson rather
        // than becoming an empty string.
        assertNull(back.getItems().get(0).getTag());
    }

    @Test
    public void ordersSignInsAndSplitsParse() {
        Data data = new Gson().fromJson("{\"order\":[{\"out_trade_no\":\"T1\",\"status\":\"2\",\"anchorname\":\"老王\"}]}", Data.class);
        assertEquals("T1", data.order.get(0).out_trade_no);
        // An empty object still yields an empty string for note, so that default comes from
        // RealInfo itself, not from the reply.
        assertEquals("", new Gson().fromJson("{}", com.my.ggjmly.bl.bizinterface.model.RealInfo.class).note);

        SignInfos sign = JSON.parseObject("{\"signNum\":\"3\",\"signTime\":\"1700000000\",\"list\":[{\"id\":\"1\",\"coin\":\"10\",\"status\":\"1\"}]}", SignInfos.class);
        // signNum arrives as a string and is parsed by the caller, here to 3.
        assertEquals(3, Integer.parseInt(sign.signNum));
        assertEquals("10", sign.list.get(0).coin);

        // totalFrames is a JSON number read into a numeric field, while serverUri is a string list
        // whose order is kept.
        SynInfos split = new Gson().fromJson("{\"serverUri\":[\"你好。\",\"再见。\"],\"taskId\":\"t9\",\"totalFrames\":2}", SynInfos.class);
        assertEquals(2, split.totalFrames);
        assertEquals("再见。", split.serverUri.get(1));
    }
}
