/*
 * Posts the text as the JSON {"text": ...} with request 1122, and turns the answer, or a failure,
 * into a single TextCheckCallback.onResult call.
 */
package com.my.ggjmly.network.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.network.callback.TextCheckCallback;
import com.my.ggjmly.share.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/** Asks the server (request 1122) whether a text holds words that may not be synthesized. */
public class SensitiveTextChecker {

    /** The callback gets code 0 for a clean text, 1 with the words found, or the failure status when no answer came. */
    public static void check(Context context, String text, final TextCheckCallback callback) {
        JSONObject body = new JSONObject();
        body.put("text", text);
        NetworkClient.post(context, "1122", body.toJSONString(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JSON.parseObject(result);
                List<String> words = new ArrayList<>();
                JSONArray array = json.getJSONArray("words");
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        words.add(array.getString(i));
                    }
                }
                // The code depends on the word list alone: any word means 1. "bad" is passed on as
                // realBad even when it is null.
                callback.onResult(words.isEmpty() ? 0 : 1, words, json.getString("bad"));
            }

            @Override
            public void onFailed(String code, String msg) {
                int status;
                try {
                    // Reads the failure code as a number, e.g. "500" gives 500; a non-numeric code
                    // gives -1.
                    status = Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    status = -1;
                }
                // A status of 0 becomes -1, so a failed request can never read as the clean-text
                // code 0; the list is empty and realBad carries the message.
                callback.onResult(status == 0 ? -1 : status, new ArrayList<String>(), msg);
            }
        });
    }
}
