/*
 * Asks the server for the sign-in state and passes its raw answer to the caller's HttpCallback.
 */
package com.my.ggjmly.common.user;

import android.content.Context;

import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.share.http.HttpCallback;

/** Reads today's sign-in state from the server ("1083"): issign, signdays, coins. */
public class SignChecker {

    /**
     * Only redeclares onFailed, so any HttpCallback with the same methods can serve.
     */
    public interface Callback extends HttpCallback {
        @Override
        void onFailed(String msg);
    }

    private final Context context;

    public SignChecker(Context context) {
        this.context = context;
    }

    public void check(final Callback callback) {
        // The body is empty; parsing of the result is left to the callback.
        NetworkClient.post(context, "1083", "", callback);
    }
}
