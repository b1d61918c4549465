/*
 * Two layers share one path. post sends a body with NetworkClient.exchange on the calling thread
 * and posts either the raw reply or the IOException text to the main looper. call builds the
 * parameters, turns them into a JSON object and wraps post with a callback that splits replies on
 * their "status" field. start runs call on a fresh thread, so clients never block their caller.
 * Replies reach the callbacks through the shared MAIN handler.
 */
package com.my.ggjmly.share.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.ggjmly.R;
import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.share.http.HttpCallback;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.util.request.RequestBuilder;

/**
 * Request sender of the share.user clients. post()/send() give every reply body to onSuccess (the
 * clients read "status" themselves); only a missing reply goes to onFailed(code, msg). call()/start()
 * read "status" for the newer clients. Runs the request on the caller's (worker) thread; the
 * callback runs on the main thread.
 */
public final class HttpRequest {
    /**
     * One handler on the main looper, shared by every request, so replies land on the UI thread
     * whatever thread sent the request.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HttpRequest() {
    }

    /** The parameters of a request, built on the worker thread (reading files may fail). */
    public interface Params {
        Map<String, ?> build() throws Exception;
    }

    /** What a client reads from a reply whose status is "0". */
    public interface Reply {
        void onOk(JSONObject json) throws JSONException;
    }

    /** A refusal (its status and descinfo), an unreadable reply or no reply (NETWORK_ERROR). */
    public interface Failure {
        void onFailed(String code, String msg);
    }

    /** call() on a new thread. */
    public static void start(Context context, String code, Params params, Reply ok, Failure failed) {
        // Each call gets its own new thread, with no pool or queue, so several requests run at
        // once and may finish in any order.
        new Thread(() -> call(context, code, params, ok, failed)).start();
    }

    /**
     * The clients' common path, run on the caller's (worker) thread: posts the parameters as a JSON
     * body; on the main thread a "0" reply goes to ok, anything else to failed.
     */
    public static void call(Context context, String code, Params params, Reply ok, Failure failed) {
        try {
            // params.build() runs here, on the worker thread. An exception from it or from the
            // JSON conversion is caught below and reported as NETWORK_ERROR with the localized
            // network-error text.
            post(context, code, new JSONObject(params.build()).toString(), new HttpCallback() {
                @Override
                public void onSuccess(String body) {
                    try {
                        JSONObject json = new JSONObject(body);
                        // getString throws when status is missing, so such a reply is treated like
                        // unreadable text and reported as NETWORK_ERROR.
                        String status = json.getString("status");
                        // Example: {"status":"0",...} goes to ok, while
                        // {"status":"3","descinfo":"expired"} goes to failed as ("3", "expired").
                        // A refusal without descinfo gives an empty message.
                        if ("0".equals(status)) {
                            ok.onOk(json);
                        } else {
                            failed.onFailed(status, json.optString("descinfo"));
                        }
                    } catch (JSONException e) {
                        // This catch also covers JSONExceptions thrown by the client's Reply. A
                        // field missing from a "0" reply, such as "code", therefore ends up in
                        // failed instead of escaping on the main thread.
                        failed.onFailed(NetworkClient.NETWORK_ERROR, e.getMessage());
                    }
                }

                @Override
                public void onFailed(String code, String msg) {
                    // Only post's IOException path reaches here, so the code is already
                    // NETWORK_ERROR and msg is the exception's text.
                    failed.onFailed(code, msg);
                }
            });
        } catch (Exception e) {
            failed.onFailed(NetworkClient.NETWORK_ERROR, context.getString(R.string.network_error));
        }
    }

    public static void send(Context context, String code, RequestBuilder request, HttpCallback callback) {
        // Runs on the calling thread like post; only the body comes from the RequestBuilder.
        post(context, code, request.toBody(), callback);
    }

    public static void post(Context context, String code, String body, HttpCallback callback) {
        try {
            // exchange runs on the calling thread, which the class comment expects to be a worker;
            // only the outcome is handed over to MAIN.
            String reply = NetworkClient.exchange(code, body);
            // onSuccess gets every reply body whatever its status. Reading "status" is left to
            // call() or to the client.
            MAIN.post(() -> callback.onSuccess(reply));
        } catch (IOException e) {
            MAIN.post(() -> callback.onFailed(NetworkClient.NETWORK_ERROR, String.valueOf(e)));
        }
    }
}
