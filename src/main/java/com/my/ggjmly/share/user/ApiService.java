/*
 * Sends the phone number on a new thread through HttpRequest.start. A status "0" reply has its
 * "code" field passed to onSuccess, and any refusal, unreadable reply or network failure goes to
 * onFailed with its code and message.
 */
package com.my.ggjmly.share.user;

import android.content.Context;

import com.my.ggjmly.share.http.HttpCallback;

import java.util.HashMap;

/** Asks the server to send an SMS code ("1004"); onSuccess gets the code it sent. */
public class ApiService extends ContextHolder {

    public ApiService(Context context) {
        this.context = context;
    }

    public void sendVerifyCode(final HttpCallback callback, final String phone) {
        HttpRequest.start(context, "1004", () -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            return params;
        }, json -> callback.onSuccess(json.getString("code")), callback::onFailed);
    }
}
