package com.my.ggjmly.share.user;

import android.content.Context;

import com.google.gson.Gson;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetails;
import com.my.ggjmly.common.net.NetworkClient;

/** Fetches the anchors with their samples ("1024") and hands them on parsed. */
public class AnchorDetailsDownloader extends ContextHolder {

    public interface HttpCallback {
        void onFailed(String error);

        void onSuccess(AnchorDetails result);
    }

    public AnchorDetailsDownloader(Context context) {
        this.context = context;
    }

    public void download(final HttpCallback callback) {
        NetworkClient.post(context, "1024", "", new com.my.ggjmly.share.http.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    callback.onSuccess(new Gson().fromJson(result, AnchorDetails.class));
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
