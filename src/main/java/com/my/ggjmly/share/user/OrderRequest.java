/*
 * Each public method builds the same base map through order: the type, both amounts as strings,
 * the product id and the openid. The real-voice order adds the RealInfo fields, and send posts the
 * map on a new thread via HttpRequest.start. A status "0" reply must carry all seven WeChat pay
 * fields, which go to onSuccess in order. Any refusal, network failure or missing field reaches
 * onFailed with only a message.
 */
package com.my.ggjmly.share.user;

import android.content.Context;

import com.my.ggjmly.bl.bizinterface.model.RealInfo;

import java.util.HashMap;

/**
 * Makes a payment order on the server ("1080": vip, svip, coin or real-voice) and hands on the
 * WeChat pay request fields. The order stays unpaid until the payment is confirmed.
 */
public class OrderRequest extends ContextHolder {

    public interface OrderRequestCallback {
        void onFailed(String errMsg);

        void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp,
                       String packageValue, String appId, String sign);
    }

    public OrderRequest(Context context) {
        this.context = context;
    }

    public void requestPayOrder(OrderRequestCallback callback, double realMoney, double coupon, String vipId, String openId) {
        send(callback, order("vip", realMoney, coupon, vipId, openId));
    }

    public void requestSvipOrder(OrderRequestCallback callback, double realMoney, double coupon, String svipId, String openId) {
        send(callback, order("svip", realMoney, coupon, svipId, openId));
    }

    public void requestSimpleOrder(OrderRequestCallback callback, double realMoney, double coupon, String payType, String openId) {
        send(callback, order("coin", realMoney, coupon, payType, openId));
    }

    public void requestRealNameOrder(OrderRequestCallback callback, RealInfo info) {
        // fee and giftcard are text in RealInfo and are parsed here. The anchor id doubles as the
        // product id, and the openid is empty for this order type.
        HashMap<String, Object> params = order("real", parse(info.fee), parse(info.giftcard), info.anchorid, "");
        params.put("anchorid", info.anchorid);
        params.put("anchorname", info.anchorname);
        params.put("samplename", info.samplename);
        params.put("sampleurl", info.sampleurl);
        params.put("text", info.text);
        params.put("textlength", info.textlength);
        params.put("bgmurl", info.bgmurl);
        params.put("bgmname", info.bgmname);
        params.put("note", info.note);
        params.put("telephone", info.telephone);
        send(callback, params);
    }

    /**
     * Text that cannot be parsed becomes 0 instead of failing the order: "12.5" gives 12.5, while
     * "abc" or null (a NullPointerException, also a RuntimeException) gives 0.
     */
    private static double parse(String money) {
        try {
            return Double.parseDouble(money);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static HashMap<String, Object> order(String type, double realMoney, double coupon, String productId, String openId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ordertype", type);
        // Amounts go out as Java's double text, e.g. 9.9 gives "9.9", 10 gives "10.0" and a coupon
        // of 0 gives "0.0".
        params.put("realmoney", String.valueOf(realMoney));
        params.put("coupon", String.valueOf(coupon));
        params.put("productid", productId);
        params.put("openid", openId);
        return params;
    }

    private void send(final OrderRequestCallback callback, final HashMap<String, Object> params) {
        // The map is built on the caller's thread and only captured here; the worker reads it
        // later, so it must not change after send. getString throws on any missing pay field, and
        // HttpRequest turns that into onFailed.
        HttpRequest.start(context, "1080", () -> params, json -> callback.onSuccess(json.getString("partnerid"),
                json.getString("prepayid"), json.getString("noncestr"), json.getString("timestamp"),
                json.getString("package"), json.getString("appid"), json.getString("sign")),
                (code, msg) -> callback.onFailed(msg));
    }
}
