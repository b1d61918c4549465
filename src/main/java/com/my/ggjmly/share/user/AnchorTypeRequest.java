/*
 * Posts a fixed request with an empty body through NetworkClient, using the context kept at
 * construction, and passes the raw reply to the caller's HttpCallback.
 */
package com.my.ggjmly.share.user;

import android.content.Context;

import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.share.http.HttpCallback;

/** Asks the server for the real-voice anchor categories ("1021"); onSuccess gets the AnchorTypes JSON. */
public class AnchorTypeRequest extends ContextHolder {

    public AnchorTypeRequest(Context context) {
        this.context = context;
    }

    public void request(HttpCallback callback) {
        NetworkClient.post(context, "1021", "", callback);
    }
}
