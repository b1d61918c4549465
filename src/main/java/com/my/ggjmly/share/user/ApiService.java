package com.my.ggjmly.share.user;

import android.content.Context;

import com.my.ggjmly.R;
import com.my.ggjmly.share.http.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import share.request.ExportTaskBase;

/** Asks the server to send an SMS code ("1004"); onSuccess gets the code it sent. */
public class ApiService extends ContextHolder {

    public ApiService(Context context) {
        this.context = context;
    }

    public void sendVerifyCode(final HttpCallback callback, final String phone) {
        new Thread(() -> {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("phone", phone);
                HttpRequest.post(context, "1004", new ExportTaskBase.Params().toBody(params), new HttpCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            JSONObject json = new JSONObject(body);
                            if ("0".equals(json.getString("status"))) {
                                callback.onSuccess(json.getString("code"));
                            } else {
                                callback.onFailed(json.getString("status"), json.optString("descinfo"));
                            }
                        } catch (JSONException e) {
                            callback.onFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        callback.onFailed(code, msg);
                    }
                });
            } catch (Exception e) {
                callback.onFailed(context.getString(R.string.network_error));
            }
        }).start();
    }
}
