/*
 * Reads the current UserSession and sends its phone, username and wechat fields through
 * HttpRequest.start, which runs off the main thread. The reply's descinfo goes to onSuccess, and
 * on failure only the message reaches the caller.
 */
package com.my.ggjmly.share.user;

import android.content.Context;

import com.my.ggjmly.network.core.UserSession;

import java.util.HashMap;

/** Sends the session's phone, username and WeChat to the server ("1005"). */
public class BindRequest extends ContextHolder {

    public interface Callback {
        void onSuccess(String msg);

        void onFailed(String msg);
    }

    public BindRequest(Context context) {
        this.context = context;
    }

    public void bind(final Callback callback) {
        final UserSession session = UserSession.getInstance(context);
        // The session fields are read when the worker builds the map, not when bind is called.
        // Null fields go out as empty strings, so all three keys are always present.
        HttpRequest.start(context, "1005", () -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", session.phone == null ? "" : session.phone);
            params.put("username", session.username == null ? "" : session.username);
            params.put("wechat", session.wechat == null ? "" : session.wechat);
            return params;
        }, json -> callback.onSuccess(json.getString("descinfo")), (code, msg) -> callback.onFailed(msg));
    }
}
