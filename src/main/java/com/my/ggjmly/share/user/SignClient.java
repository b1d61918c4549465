/*
 * Posts request "1079" with a caller-supplied type on a new worker thread and relays the outcome
 * to a caller-supplied HttpCallback. On status "0" only the reply's "sign" field goes to the
 * callback's onSuccess. Parse errors, other statuses and exceptions thrown while sending all end
 * in its one-argument onFailed.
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

public class SignClient extends ContextHolder {
    public SignClient(Context context) {
        this.context = context;
    }

    /**
     * The caller's HttpCallback is used only as a result sink: this code calls its onSuccess and
     * one-argument onFailed, never its two-argument onFailed.
     */
    public void requestSign(final HttpCallback callback,final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap params = new HashMap<String, String>();
                    params.put("type",type);
                    HttpRequest.post(context,"1079", new ExportTaskBase.Params().toBody(params), new HttpCallback() {
                        @Override
                        public void onSuccess(String body) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    // A success reply without "sign" makes getString throw, so it
                                    // is reported through the catch as the network error.
                                    callback.onSuccess(jsonObject.getString("sign"));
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
                            // Here "this" is the inner callback, not the caller's, so the caller's
                            // own two-argument onFailed is not what gets passed to FailureHandler.
                            FailureHandler.handleFailure(this,code, msg);
                        }
                    });
                } catch (Exception e) {
                    // Any exception from building or sending the request becomes the network error
                    // message on the worker thread.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
