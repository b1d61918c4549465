/*
 * Posts one request through NetworkClient with the context stored at construction and hands the
 * reply straight to the caller's HttpCallback; the instance holds nothing but that context.
 */
package com.my.ggjmly.share.user;

import android.content.Context;

import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.share.http.HttpCallback;

import java.util.HashMap;

import share.request.ExportTaskBase;

/** Asks the server for the real-voice anchors ("1022"); params may be null. onSuccess gets the AnchorDetails JSON. */
public class AnchorListRequest extends ContextHolder {

    public AnchorListRequest(Context context) {
        this.context = context;
    }

    /**
     * A null map sends an empty body and never reaches toBody, so callers without parameters can
     * pass null.
     */
    public void request(HashMap<String, String> params, HttpCallback callback) {
        NetworkClient.post(context, "1022", params == null ? "" : new ExportTaskBase.Params().toBody(params), callback);
    }
}
