/*
 * Fetches through NetworkClient.fetch with AnchorTypes.class, so the caller's callback, a
 * NetworkClient.Parsed of AnchorTypes, gets a parsed object rather than reply text.
 */
package com.my.ggjmly.share.user;

import android.content.Context;

import com.my.ggjmly.bl.bizinterface.model.AnchorTypes;
import com.my.ggjmly.common.net.NetworkClient;

/** Asks the server for the anchor categories ("1023") and hands them on parsed. */
public class AnchorTypesRequester extends ContextHolder {

    /**
     * A local name for NetworkClient.Parsed<AnchorTypes>, so callers implement one plain interface
     * instead of the generic type.
     */
    public interface HttpCallback extends NetworkClient.Parsed<AnchorTypes> {
    }

    public AnchorTypesRequester(Context context) {
        this.context = context;
    }

    public void request(final HttpCallback callback) {
        NetworkClient.fetch(context, "1023", AnchorTypes.class, callback);
    }
}
