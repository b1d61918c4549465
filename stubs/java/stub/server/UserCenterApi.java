/*
 * Stand-in for the app server's user-centre requests (see StubServer for the protocol): feedback
 * (1060), app rating (1061), account deletion (1062) and the plans on sale (1063: VIP, SVIP,
 * character packages), with a first-purchase coupon offer for the VIP plans.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class UserCenterApi {
    /** Everything users sent: {"userid","content","contact"} (a test's own look-up). */
    public static final List<JSONObject> FEEDBACK = new ArrayList<>();
    public static final List<JSONObject> RATINGS = new ArrayList<>();
    /** productId, days or characters, price: the price list the server sells from. */
    static final String[][] PLANS = {
            {"vip", "vip_month", "30", "25"}, {"vip", "vip_quarter", "90", "58"}, {"vip", "vip_year", "365", "98"},
            {"svip", "svip_month", "30", "35"}, {"svip", "svip_year", "365", "168"},
            {"character", "char_10000", "10000", "10"}, {"character", "char_50000", "50000", "40"}};

    private UserCenterApi() {
    }

    public static void register() {
        StubServer.on("1060", UserCenterApi::feedback);
        StubServer.on("1061", UserCenterApi::rate);
        StubServer.on("1062", UserCenterApi::unregister);
        StubServer.on("1063", UserCenterApi::plans);
    }

    /** 1060 content, contact: keeps a feedback text (signed in or not). */
    static JSONObject feedback(StubServer.Call c) {
        String content = c.str("content").trim();
        if (content.isEmpty()) return StubServer.fail("100070", "反馈内容不能为空");
        if (content.length() > 500) return StubServer.fail("100071", "反馈内容不能超过500字");
        StubServer.User u = c.user();
        FEEDBACK.add(new JSONObject(true).fluentPut("userid", u == null ? "" : u.id)
                .fluentPut("content", content).fluentPut("contact", c.str("contact")));
        return StubServer.ok();
    }

    /** 1061 score 1-5. */
    static JSONObject rate(StubServer.Call c) {
        int score;
        try {
            score = Integer.parseInt(c.str("score"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score < 1 || score > 5) return StubServer.fail("100072", "评分不正确");
        StubServer.User u = c.user();
        RATINGS.add(new JSONObject(true).fluentPut("userid", u == null ? "" : u.id).fluentPut("score", score));
        return StubServer.ok();
    }

    /** 1062: deletes the signed-in account; its session ends and its name signs in afresh later. */
    static JSONObject unregister(StubServer.Call c) {
        StubServer.User u = c.needUser();
        u.sid = "";
        StubServer.USERS_BY_ID.remove(u.id);
        StubServer.USERS_BY_NAME.values().remove(u);
        return StubServer.ok();
    }

    /** 1063 type (vip, svip, character): the plans; VIP plans come with a coupon for a first purchase. */
    static JSONObject plans(StubServer.Call c) {
        String type = c.str("type");
        JSONArray plans = new JSONArray();
        for (String[] p : PLANS) {
            if (p[0].equals(type)) {
                plans.add(new JSONObject(true).fluentPut("productId", p[1]).fluentPut("quantity", p[2])
                        .fluentPut("promotionPrice", p[3]));
            }
        }
        if (plans.isEmpty()) return StubServer.fail("100073", "没有该类商品");
        JSONObject reply = StubServer.ok().fluentPut("plans", plans);
        StubServer.User u = c.user();
        if ("vip".equals(type) && (u == null || !u.extra.containsKey("vipType"))) {
            long end = System.currentTimeMillis() / 1000 + 3 * 86400;
            reply.put("coupon", new JSONObject(true).fluentPut("price", "10").fluentPut("desc", "新人专享券")
                    .fluentPut("endtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(end * 1000))));
        }
        return reply;
    }
}
