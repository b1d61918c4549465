package com.my.ggjmly.common.http;

import android.content.Context;

import com.my.ggjmly.R;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.user.HttpRequest;

import java.util.HashMap;

import org.json.JSONObject;

import share.request.ExportTaskBase;

/** Exchanges a cash coupon code for coins ("1085"); onSuccess gets the new coin balance. */
public class Request {

    public interface Callback {
        void onFailed(String info);

        void onSuccess(int newc);
    }

    private final Context context;

    public Request(Context context) {
        this.context = context;
    }

    public void exchange(final Callback callback, final String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        HttpRequest.post(context, "1085", new ExportTaskBase.Params().toBody(params), new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    if ("0".equals(json.getString("status"))) {
                        callback.onSuccess(Integer.parseInt(json.getString("coins")));
                    } else {
                        callback.onFailed(json.getString("descinfo"));
                    }
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }
        });
    }
}
