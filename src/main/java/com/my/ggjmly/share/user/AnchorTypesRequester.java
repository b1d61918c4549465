package com.my.ggjmly.share.user;

import android.content.Context;

import com.google.gson.Gson;
import com.my.ggjmly.bl.bizinterface.model.AnchorTypes;
import com.my.ggjmly.common.net.NetworkClient;

/** Asks the server for the anchor categories ("1023") and hands them on parsed. */
public class AnchorTypesRequester extends ContextHolder {

    public interface HttpCallback {
        void onSuccess(AnchorTypes response);

        void onFailed(String error);
    }

    public AnchorTypesRequester(Context context) {
        this.context = context;
    }

    public void request(final HttpCallback callback) {
        NetworkClient.post(context, "1023", "", new com.my.ggjmly.share.http.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    callback.onSuccess(new Gson().fromJson(result, AnchorTypes.class));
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
}
