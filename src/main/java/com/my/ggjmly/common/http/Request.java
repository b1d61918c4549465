/*
 * Wraps one server call through HttpRequest.call. The code is sent under "code", the reply's
 * "coins" integer goes to onSuccess, and any failure passes only its message to onFailed, dropping
 * the status.
 */
package com.my.ggjmly.common.http;

import android.content.Context;

import com.my.ggjmly.share.user.HttpRequest;

import java.util.HashMap;

/** Exchanges a cash coupon code for coins ("1085"); onSuccess gets the new coin balance. */
public class Request {

    public interface Callback {
        void onFailed(String info);

        void onSuccess(int coins);
    }

    private final Context context;

    public Request(Context context) {
        this.context = context;
    }

    public void exchange(final Callback callback, final String code) {
        // The params are supplied by a lambda and built only when HttpRequest asks for them.
        HttpRequest.call(context, "1085", () -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("code", code);
            return params;
        }, json -> callback.onSuccess(json.getInt("coins")), (status, msg) -> callback.onFailed(msg));
    }
}
