/*
 * Talks to the app's own server over HttpURLConnection. post() runs on a shared pool of daemon
 * threads and calls exchange() once, plus up to retries more times, until a body comes back. It
 * then reads "status" and "descinfo" and posts exactly one callback to the main thread: onSuccess
 * with the whole raw reply when the status is "0", otherwise onFailed with the status and
 * description. Transport errors and unreadable replies are both reported under NETWORK_ERROR.
 * fetch() adds Gson parsing on top, and exchange() may be called directly from a worker thread.
 */
package com.my.ggjmly.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.mingyang.jni.curl.JniCurl;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.share.http.HttpCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's client for its server: POST {server}api/{code} with a JSON body and the session
 * headers; the server answers {"status":"0"|code,"descinfo":...}. The server address is the system
 * property "ggjmly.server". Callbacks run on the main thread.
 */
public final class NetworkClient {
    /** Status given when no reply came (no connection, timeout, bad reply). */
    public static final String NETWORK_ERROR = "-1";
    /**
     * Used when the "ggjmly.server" property is unset; serverUrl reads the property on every
     * request.
     */
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8808/";
    /**
     * Cached pool: each request gets an idle or new thread, so parallel requests do not queue
     * behind a slow one.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "network-client");
        t.setDaemon(true);
        return t;
    });
    /**
     * All callbacks go through this handler, so UI code may touch views inside them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NetworkClient() {
    }

    public static String serverUrl() {
        String url = System.getProperty("ggjmly.server", DEFAULT_SERVER);
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * True only for the status post() uses when no usable reply came, so callers can tell a lost
     * connection from a refusal by the server.
     */
    public static boolean isNetworkError(String code) {
        return NETWORK_ERROR.equals(code);
    }

    /**
     * Same as post without retries: exactly one attempt.
     */
    public static void request(Context context, String code, String body, HttpCallback callback) {
        post(context, code, body, 0, callback);
    }

    public static void post(Context context, String code, String body, HttpCallback callback) {
        post(context, code, body, 0, callback);
    }

    /** retries: how many more times to try when no reply came. */
    public static void post(Context context, String code, String body, int retries, HttpCallback callback) {
        EXECUTOR.execute(() -> {
            String reply = null;
            IOException error = null;
            // Stops at the first reply, so retries 2 gives at most three attempts, and error keeps
            // the last IOException. With retries below 0 no request is made, and onFailed receives
            // the text "null".
            for (int i = 0; i <= retries && reply == null; i++) {
                try {
                    reply = exchange(code, body);
                } catch (IOException e) {
                    error = e;
                }
            }
            if (reply == null) {
                // No attempt returned a body, so the message is the last exception's toString.
                String msg = String.valueOf(error);
                MAIN.post(() -> callback.onFailed(NETWORK_ERROR, msg));
                return;
            }
            String status;
            String desc;
            try {
                JSONObject json = new JSONObject(reply);
                // A reply without "status" counts as a network error, not a success; a numeric 0
                // is read as "0".
                status = json.optString("status", NETWORK_ERROR);
                desc = json.optString("descinfo", "");
            } catch (Exception e) {
                // A body that is not JSON is reported as NETWORK_ERROR, with the raw text in the
                // description.
                status = NETWORK_ERROR;
                desc = "bad reply: " + reply;
            }
            // Effectively final copies are needed because status and desc are assigned in two
            // branches, and the lambdas cannot capture them.
            String result = reply;
            String failStatus = status;
            String failDesc = desc;
            if ("0".equals(status)) {
                MAIN.post(() -> callback.onSuccess(result));
            } else {
                MAIN.post(() -> callback.onFailed(failStatus, failDesc));
            }
        });
    }

    /** A reply read into a model: the result, or why there is none. */
    public interface Parsed<T> {
        void onSuccess(T result);

        void onFailed(String msg);
    }

    /** post() with an empty body; the "0" reply is read (Gson) into type. */
    public static <T> void fetch(Context context, String code, Class<T> type, Parsed<T> callback) {
        // Sends an empty body; on failure only the message is kept.
        post(context, code, "", new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A new Gson per reply maps the whole reply object, status included, onto
                    // type. A mismatched reply throws a RuntimeException, which becomes onFailed
                    // with its message.
                    callback.onSuccess(new Gson().fromJson(result, type));
                } catch (RuntimeException e) {
                    callback.onFailed(e.getMessage());
                }
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    /** Runs one request on this thread and gives back the reply body. */
    public static String exchange(String code, String body) throws IOException {
        // serverUrl always ends with "/", so code "1085" goes to {server}api/1085.
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl() + "api/" + code).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Session values are read from UserSession's static fields at send time; a missing
            // value is sent as an empty header.
            conn.setRequestProperty("X-Userid", nonNull(UserSession.userId));
            conn.setRequestProperty("X-Sid", nonNull(UserSession.sid));
            conn.setRequestProperty("X-Deviceid", nonNull(CryptographicUtils.deviceId()));
            conn.setRequestProperty("X-Time", String.valueOf(JniCurl.now()));
            try (OutputStream out = conn.getOutputStream()) {
                // A null body is sent as empty.
                out.write(nonNull(body).getBytes(StandardCharsets.UTF_8));
            }
            // Any code other than 200 becomes an IOException, which post() treats like no reply
            // and retries.
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                // The whole body is collected before decoding, so UTF-8 characters split across
                // reads stay intact.
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                return buf.toString("UTF-8");
            }
        } finally {
            // Runs after both success and a throw, releasing the connection.
            conn.disconnect();
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
