/*
 * Starts a VIP purchase by asking OrderRequest for a server order with the price, coupon, plan and
 * user. The result is reported by toast on the activity given to getInstance. A failed order shows
 * the server's message. A created order only shows a notice that it stays unpaid, and the payment
 * fields from the reply are dropped.
 */
package com.my.ggjmly.common.pay;

import android.app.Activity;

import com.my.ggjmly.common.permission.ToastUtils;
import com.my.ggjmly.share.user.OrderRequest;

/**
 * Alipay payment of a VIP plan: the order is made on the server ("1080"); the Alipay SDK is not
 * part of this build, so the payment itself cannot start and the order stays unpaid.
 */
public class AliPayHelper {
    private final Activity activity;

    private AliPayHelper(Activity activity) {
        this.activity = activity;
    }

    public static AliPayHelper getInstance(Activity activity) {
        // Returns a new helper on every call; nothing is shared between calls.
        return new AliPayHelper(activity);
    }

    public void startSimplePay(String openId, String vipId, double realMoney, double coupon, int scene, Activity context) {
        // The order call uses the context argument, while toasts use the stored activity.
        new OrderRequest(context).requestPayOrder(new OrderRequest.OrderRequestCallback() {
            @Override
            public void onFailed(String errMsg) {
                show(errMsg);
            }

            @Override
            public void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp,
                                  String packageValue, String appId, String sign) {
                show("未安装支付宝，订单未支付");
            }
        }, realMoney, coupon, vipId, openId);
    }

    private void show(final String msg) {
        ToastUtils.show(activity, msg);
    }
}
