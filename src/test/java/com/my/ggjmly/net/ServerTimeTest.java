/*
 * Checks the server-time request "1114" through NetworkClient. The reply's timestamp, in seconds,
 * is handed to JniCurl.setTime, after which JniCurl.now must agree with the local clock within two
 * seconds. With no server, the same request must fail with a code that
 * NetworkClient.isNetworkError accepts, delivered on the main looper.
 */
package com.my.ggjmly.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mingyang.jni.curl.JniCurl;
import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.share.http.HttpCallback;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class ServerTimeTest extends AppTestBase {

    /** As SplashActivity.syncServerTime: "1114" gives the server's seconds, handed to JniCurl. */
    @Test
    public void serverTimeIsSynced() throws Exception {
        String reply = answer(callback -> NetworkClient.request(context(), "1114", "", callback));
        long timestamp = Long.parseLong(new JSONObject(reply).getString("timestamp"));
        JniCurl.setTime(timestamp);
        // Both sides are in seconds, since currentTimeMillis is divided by 1000. The two seconds
        // of slack cover the request's round trip.
        assertTrue(Math.abs(JniCurl.now() - System.currentTimeMillis() / 1000) <= 2);
    }

    /** No server: the failure comes with the network-error code, on the main thread. */
    @Test
    public void noServerIsANetworkError() {
        // Nothing listens on port 1 of the loopback address, so the request cannot connect.
        System.setProperty("ggjmly.server", "http://127.0.0.1:1/");
        AtomicReference<String> code = new AtomicReference<>();
        NetworkClient.request(context(), "1114", "", new HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                code.set("ok");
            }

            @Override
            public void onFailed(String c, String msg) {
                // The check comes before code is set, so a result is recorded only when the
                // callback ran on the main thread.
                assertEquals(android.os.Looper.getMainLooper(), android.os.Looper.myLooper());
                code.set(c);
            }
        });
        waitFor(() -> code.get() != null);
        assertTrue(NetworkClient.isNetworkError(code.get()));
    }
}
