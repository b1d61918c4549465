package com.my.ggjmly.share.user;

import android.content.Context;

import com.my.ggjmly.R;
import com.my.ggjmly.network.core.UserSession;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import share.request.ExportTaskBase;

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
        new Thread(() -> {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("phone", session.phone == null ? "" : session.phone);
                params.put("username", session.username == null ? "" : session.username);
                params.put("wechat", session.wechat == null ? "" : session.wechat);
                HttpRequest.post(context, "1005", new ExportTaskBase.Params().toBody(params),
                        new com.my.ggjmly.share.http.HttpCallback() {
                            @Override
                            public void onSuccess(String body) {
                                try {
                                    JSONObject json = new JSONObject(body);
                                    if ("0".equals(json.getString("status"))) {
                                        callback.onSuccess(json.getString("descinfo"));
                                    } else {
                                        callback.onFailed(json.getString("descinfo"));
                                    }
                                } catch (JSONException e) {
                                    callback.onFailed(e.getMessage());
                                }
                            }

                            @Override
                            public void onFailed(String msg) {
                                callback.onFailed(msg);
                            }
                        });
            } catch (Exception e) {
                callback.onFailed(context.getString(R.string.network_error));
            }
        }).start();
    }
}
