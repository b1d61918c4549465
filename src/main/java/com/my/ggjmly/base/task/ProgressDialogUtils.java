/*
 * Sends request "1044" with the coins and description, then forwards the reply's "coins" value or
 * the failure message to the caller's callback.
 */
package com.my.ggjmly.base.task;

import android.content.Context;

import com.my.ggjmly.share.user.HttpRequest;

import java.util.HashMap;

/** Claims coins earned by a task, e.g. the daily sign-in ("1044"); onSuccess gets the new balance. */
public class ProgressDialogUtils {

    public interface Callback {
        void onSuccess(String message);

        void onFailed(String message);
    }

    private final Context context;

    public ProgressDialogUtils(Context context) {
        this.context = context;
    }

    /**
     * coins is sent as its decimal text, e.g. 20 becomes "20".
     */
    public void execute(final Callback callback, final int coins, final String descInfo) {
        HttpRequest.start(context, "1044", () -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("earncoins", String.valueOf(coins));
            params.put("descinfo", descInfo);
            return params;
        }, json -> callback.onSuccess(json.getString("coins")), (code, msg) -> callback.onFailed(msg));
    }
}
