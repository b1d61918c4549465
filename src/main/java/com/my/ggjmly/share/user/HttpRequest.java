package com.my.ggjmly.share.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.share.http.HttpCallback;

import java.io.IOException;

import sdk.util.request.RequestBuilder;

/**
 * Request sender of the share.user clients. They read "status" themselves, so every reply body
 * goes to onSuccess; only a missing reply goes to onFailed(code, msg). Runs the request on the
 * caller's (worker) thread; the callback runs on the main thread.
 */
public final class HttpRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HttpRequest() {
    }

    public static void send(Context context, String code, RequestBuilder request, HttpCallback callback) {
        post(context, code, request.toBody(), callback);
    }

    public static void post(Context context, String code, String body, HttpCallback callback) {
        try {
            String reply = NetworkClient.exchange(code, body);
            MAIN.post(() -> callback.onSuccess(reply));
        } catch (IOException e) {
            MAIN.post(() -> callback.onFailed(NetworkClient.NETWORK_ERROR, String.valueOf(e)));
        }
    }
}
