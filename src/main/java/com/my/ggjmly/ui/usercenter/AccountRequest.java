/*
 * Sends one user-centre request: the parameter map becomes a JSON body, and HttpRequest.post runs
 * on a new thread. The reply is checked before the caller's Callback is told. A status of "0"
 * passes the whole reply on, and any other status passes its "descinfo" text. An unparsable reply
 * or a transport failure passes the network-error string.
 */
package com.my.ggjmly.ui.usercenter;

import android.content.Context;

import com.my.ggjmly.R;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.user.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The user-centre screens' own requests (feedback "1060", rating "1061", unregister "1062", plans
 * "1063"): sent on a worker thread; the callback runs on the main thread with the reply when its
 * status is "0", else with the server's text.
 */
public class AccountRequest {

    public interface Callback {
        void onSuccess(JSONObject reply);

        void onFailed(String message);
    }

    public static void post(final Context context, final String code, Map<String, String> params, final Callback callback) {
        final String body = new JSONObject(params).toString();
        new Thread(() -> HttpRequest.post(context, code, body, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Status is compared as a string; a reply without "status" makes getString
                    // throw and is reported as a network error.
                    if ("0".equals(json.getString("status"))) {
                        callback.onSuccess(json);
                    } else {
                        // optString gives an empty message when "descinfo" is absent.
                        callback.onFailed(json.optString("descinfo"));
                    }
                } catch (JSONException e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(context.getString(R.string.network_error));
            }
        })).start();
    }
}
