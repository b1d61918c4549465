/*
 * Reports an order to the server (request code "1082") from a new background thread and relays the
 * outcome to the caller's HttpCallback. Type "4" sends the full RealInfo field set; any other type
 * sends only type, out_trade_no and status. A reply with status "0" is forwarded as the raw JSON
 * string, so the caller parses it, while other statuses become failure messages. The context from
 * ContextHolder serves the request and the error strings.
 */
package com.my.ggjmly.share.user;

import android.content.Context;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.share.http.FailureHandler;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.util.FormatUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toolkit.core.util.text.StringUtils;
import sdk.util.request.RequestBuilder;

/**
 * 订单上报器：封装订单上报的 HTTP 调用。
 */
public class OrderSubmitter extends ContextHolder {

    public OrderSubmitter(Context context) {
        this.context = context;
    }

    /**
     * A null info or type throws inside the worker and is reported as network_error rather than to
     * the caller directly.
     */
    public void reportOrder(final String type, final RealInfo info, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("type", type);
                    params.put("out_trade_no", info.out_trade_no);
                    params.put("status", info.status);
                    // Example: type "2" sends three params, while type "4" adds fee, paid and
                    // thirteen more fields.
                    if (type.equals("4")) {
                        params.put("fee", info.fee);
                        // An empty paid is replaced by "0" on the caller's own info object, so the
                        // change is still there after the call.
                        if (StringUtils.isEmpty(info.paid)) {
                            info.paid = "0";
                            params.put("paid", info.paid);
                        } else {
                            // Non-empty amounts go through FormatUtil with the pattern "#.##"
                            // before sending.
                            params.put("paid", FormatUtil.formatNumber("#.##", info.paid));
                        }
                        params.put("giftcard", info.giftcard);
                        params.put("originTradeNo", info.originTradeNo);
                        params.put("anchorid", info.anchorid);
                        params.put("anchorname", info.anchorname);
                        params.put("samplename", info.samplename);
                        params.put("sampleurl", info.sampleurl);
                        params.put("text", info.text);
                        params.put("textlength", info.textlength);
                        params.put("bgmurl", info.bgmurl);
                        params.put("bgmname", info.bgmname);
                        params.put("videourl", info.videourl);
                        params.put("note", info.note);
                        params.put("telephone", info.telephone);
                    }
                    HttpRequest.send(context, "1082",
                            new RequestBuilder().params(params),
                            new HttpCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jsonResult = new JSONObject(result);
                                        String status = jsonResult.getString("status");
                                        if (status.equals("0")) {
                                            // Passes the whole reply, not descinfo, so success
                                            // callers must parse status and data themselves.
                                            callback.onSuccess(result);
                                        } else if (status.equals("100027")) {
                                            // Status 100027 gets a fixed hint instead of the
                                            // server's text.
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            callback.onFailed(jsonResult.getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        // A non-JSON reply or a missing status or descinfo key
                                        // lands here and is reported as network_error.
                                        e.printStackTrace();
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }
                                }

                                @Override
                                public void onFailed(String msg) {
                                    callback.onFailed(msg);
                                }

                                @Override
                                public void onFailed(String errCode, String errMsg) {
                                    // Passes this wrapper, not the caller's callback, to
                                    // FailureHandler with the code and message.
                                    FailureHandler.handleFailure(this, errCode, errMsg);
                                }
                            });
                } catch (Exception e) {
                    // Catches exceptions from reading info, building params or HttpRequest.send
                    // itself.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
