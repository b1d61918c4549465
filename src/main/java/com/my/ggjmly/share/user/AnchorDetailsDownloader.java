/*
 * Requests code 1024 through NetworkClient.fetch, which parses the answer into AnchorDetails for
 * the callback; context is the field inherited from ContextHolder, set by the constructor.
 */
package com.my.ggjmly.share.user;

import android.content.Context;

import com.my.ggjmly.bl.bizinterface.model.AnchorDetails;
import com.my.ggjmly.common.net.NetworkClient;

/** Fetches the anchors with their samples ("1024") and hands them on parsed. */
public class AnchorDetailsDownloader extends ContextHolder {

    /**
     * Unrelated to share.http.HttpCallback despite the name; it only fixes the parsed type to
     * AnchorDetails.
     */
    public interface HttpCallback extends NetworkClient.Parsed<AnchorDetails> {
    }

    public AnchorDetailsDownloader(Context context) {
        this.context = context;
    }

    public void download(final HttpCallback callback) {
        NetworkClient.fetch(context, "1024", AnchorDetails.class, callback);
    }
}
