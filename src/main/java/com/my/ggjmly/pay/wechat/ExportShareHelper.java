/*
 * Starts WeChat in-app payments and reports when they finish. Each start method stores the scene
 * and context in shared fields, shows a progress dialog and asks OrderRequest for a signed prepay
 * order. On success it fills a PayReq and passes it to the WeChat API; on failure it dismisses the
 * dialog and toasts the error through the handler. When onPayFinished runs, it reads the payScene
 * and payType left by the latest start call to pick which refresh event to post and which
 * analytics event to log. Because one shared instance holds this state, a later start call
 * overwrites what an earlier one stored.
 */
package com.my.ggjmly.pay.wechat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.share.user.OrderRequest;
import com.my.ggjmly.common.permission.AppPrefs;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.my.ggjmly.common.Analytics.EventLogger;

public class ExportShareHelper {


    /**
     * Scene of the latest payment, read by onPayFinished. It is 0 by default, 1 after
     * startSvipPay, and otherwise the caller's scene argument. Only 0, 3, 4 and 5 have their own
     * branches; every other value takes the delayed VIP branch.
     */
    private int payScene = 0;
    /**
     * Each start method replaces this, so the toast handler and onPayFinished use the context of
     * the most recent payment.
     */
    private Context context;
    private static ExportShareHelper instance;
    private IWXAPI wxApi;
    private PayReq payReq;
    /**
     * Set to "2" by startSvipPay and to the vipId by startPay. onPayFinished compares it with "2"
     * to choose the SVIP or VIP analytics event, and startSimplePay sends it as the product id.
     */
    String payType;

    @SuppressLint("HandlerLeak")
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(context,(String)msg.obj,Toast.LENGTH_LONG).show();
        }
    };
    private ExportShareHelper(Context context){
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID");
    }
    /**
     * Lazily creates one shared instance. The context counts only on the first call; later calls
     * return the existing helper, and the start methods swap in their own context.
     */
    public static synchronized ExportShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ExportShareHelper(context);
        }
        return instance;
    }

    public void startSvipPay(String openId,final String svipId, double realMoney, double coupon, Context context){
        this.context = context;
        payScene = 1;
        payType = "2";
        // Shown before the order request and dismissed in both callbacks, so it closes whether the
        // order succeeds or fails.
        final ProgressDialog progressDialog=  ProgressDialog.show(context,null,"获取订单中...");
        new OrderRequest(context).requestSvipOrder(new OrderRequest.OrderRequestCallback() {
            @Override
            public void onFailed(String errMsg) {
                progressDialog.dismiss();
                Message message = new Message();
                message.obj = errMsg;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String appId, String sign) {
                // Copies the server's signed order fields into the WeChat request. The server's
                // appId argument is not used; the fixed app id is set instead.
                payReq = new PayReq();
                payReq.appId = "YOUR_WECHAT_APP_ID";
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";

                Log.d("PAY_GET", "PayReq end");
                // The app is registered again before every sendReq, so a payment does not depend
                // on an earlier registration.
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }
        },realMoney,coupon,svipId,openId);
    }

    // Notifies the rest of the app once a payment succeeded, depending on the scene it was started from
    public void onPayFinished()
    {
        // Scene 0 clears the stored pay result and logs a coin purchase without posting a refresh
        // event.
        if(payScene == 0){
            AppPrefs.getInstance().setPayResult(0);
            EventLogger.logEvent(context, "payCoin", null);
        }else if(payScene == 3){
            RxBus.get().post("refresh", new RefreshEvent("pay_real_success"));
        }else if(payScene == 4){
            RxBus.get().post("refresh", new RefreshEvent("pay_export_success"));
        }else if(payScene == 5){
            RxBus.get().post("refresh", new RefreshEvent("pay_char_success"));
            EventLogger.logEvent(context, "", null);
        }else {
            // Waits 2000 ms before posting the VIP refresh and logging. For example, startSvipPay
            // sets scene 1 and payType "2", so this logs "paySVip". Calling startPay with vipId
            // "5" and scene 2 also lands here, and logs "payVip".
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RxBus.get().post("refresh", new RefreshEvent("pay_vip_success"));
                    AppPrefs.getInstance().setPayResult(0);
                    // This reads payType without a null check.
                    if(payType.equals("2")){
                        EventLogger.logEvent(context, "paySVip", null);
                    }else {
                        EventLogger.logEvent(context, "payVip", null);
                    }
                }
            },2000);
        }


    }

    public void startPay(final String openId, final String vipId, double realMoney, double coupon,int scene, Context context){
        this.context = context;
        // Unlike startSvipPay, the scene comes from the caller, and the vipId doubles as the
        // payType that onPayFinished compares with "2".
        payScene = scene;
        payType = vipId;

        final ProgressDialog progressDialog=  ProgressDialog.show(context,null,"获取订单中...");
        // The order request gets the amount, coupon, vipId and openId in the order shown after the
        // callback.
        new OrderRequest(context).requestPayOrder(new OrderRequest.OrderRequestCallback() {
            @Override
            public void onFailed(String errMsg) {
                progressDialog.dismiss();
                Message message = new Message();
                message.obj = errMsg;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String appId, String sign) {
                payReq = new PayReq();
                payReq.appId = "YOUR_WECHAT_APP_ID";
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";

                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }
        },realMoney,coupon,vipId,openId);
    }
    public void startSimplePay(String openId,double realMoney, double coupon,int scene, Context context)
    {
        this.context = context;
        // payType is not set here, so the product id sent below is whatever the last startPay or
        // startSvipPay stored, or null if neither has run.
        payScene = scene;

        final ProgressDialog progressDialog=  ProgressDialog.show(context,null,"获取订单中...");
        // Follows the same flow as startPay, but this success path writes no log line before
        // sendReq.
        new OrderRequest(context).requestSimpleOrder(new OrderRequest.OrderRequestCallback() {
            @Override
            public void onFailed(String errMsg) {
                progressDialog.dismiss();
                Message message = new Message();
                message.obj = errMsg;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String appId, String sign) {
                payReq = new PayReq();
                payReq.appId = "YOUR_WECHAT_APP_ID";
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";

                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }
        },realMoney,coupon,payType,openId);
    }

    public void startRealNamePay(RealInfo info,int scene, Context context)
    {
        this.context = context;
        // Only the scene changes here, so payType keeps its earlier value for the analytics branch
        // in onPayFinished.
        payScene = scene;
        final ProgressDialog progressDialog=  ProgressDialog.show(context,null,"获取订单中...");
        // The real-name order takes the whole RealInfo instead of an amount, coupon and openId.
        new OrderRequest(context).requestRealNameOrder(new OrderRequest.OrderRequestCallback() {
            @Override
            public void onFailed(String errMsg) {
                progressDialog.dismiss();
                Message message = new Message();
                message.obj = errMsg;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String appId, String sign) {
                payReq = new PayReq();
                payReq.appId = "YOUR_WECHAT_APP_ID";
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";

                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }
        },info);
    }
}
