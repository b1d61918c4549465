/*
 * Posts request "1043" with three caller strings under the keys consumecoins, descinfo and
 * consumetype, on a new worker thread, and reports through Callback. On status "0" only the
 * reply's "coins" field is handed back, not the whole body. Parse errors, other statuses and
 * exceptions thrown while sending each end in a single onFailed message.
 */
package com.my.ggjmly.share.user;

import android.content.Context;

import com.my.ggjmly.R;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.http.FailureHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import share.request.ExportTaskBase;

public class ConfirmDialog extends ContextHolder {
    /**
     * onSuccess receives the reply's "coins" value as a string rather than the raw response.
     */
    public interface Callback {
        void onSuccess(String coins);
        void onFailed(String descInfo);
    }

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    /**
     * All three values go into the body as given; nothing is checked locally before sending.
     */
    public void consumeCoins(final Callback callback,final String coins,final String descInfo,final String consumeType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap params = new HashMap<String, String>();
                    params.put("consumecoins",coins);
                    params.put("descinfo",descInfo);
                    params.put("consumetype",consumeType);
                    HttpRequest.post(context,"1043", new ExportTaskBase.Params().toBody(params), new HttpCallback() {
                        @Override
                        public void onSuccess(String body) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    // If status is "0" but "coins" is missing, getString throws
                                    // and the catch reports the network error instead of success.
                                    callback.onSuccess(jsonObject.getString("coins"));
                                }else if(status.equals("100027")){
                                    callback.onFailed("请检查权限或升级版本");
                                }else {
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String description) {
                            callback.onFailed(description);
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            // Two-argument failures go to FailureHandler with this inner callback,
                            // as in the coin task client.
                            FailureHandler.handleFailure(this,code, msg);
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown while building or sending are reported on the worker
                    // thread with the network error text.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
