/*
 * Sends one action to the server and hands the parsed answer to a listener. Every failure, whether
 * network or parsing, also reaches the listener, with code 0.
 */
package com.my.ggjmly.common.stats;

import android.content.Context;

import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.share.http.HttpCallback;

import org.json.JSONObject;

import java.util.HashMap;

import share.request.ExportTaskBase;

/**
 * Asks the server about the user's membership ("1084"). The listener gets the code (0 nothing to
 * say, 1 VIP ends soon, 2 SVIP ends soon, 3 VIP ended, 4 SVIP ended) and the end date.
 */
public class StatsReporter {

    public interface ResultListener {
        void onResult(int code, String message);
    }

    private final Context context;

    private StatsReporter(Context context) {
        this.context = context;
    }

    /**
     * Builds a new instance on every call, so instances share nothing but the context passed in.
     */
    public static StatsReporter getInstance(Context context) {
        return new StatsReporter(context);
    }

    public void report(String action, final ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        // The body carries only the action, encoded by ExportTaskBase.Params.
        NetworkClient.post(context, "1084", new ExportTaskBase.Params().toBody(params), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt and optString give 0 and "" when the fields are missing.
                    listener.onResult(json.optInt("code"), json.optString("date"));
                } catch (Exception e) {
                    // Unparsable JSON gives code 0, the same as "nothing to say", with the
                    // exception message as the message.
                    listener.onResult(0, e.getMessage());
                }
            }

            @Override
            public void onFailed(String msg) {
                // A network failure also gives code 0, so the code alone can't tell an error from
                // no news.
                listener.onResult(0, msg);
            }
        });
    }
}
