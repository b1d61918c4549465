/*
 * Sends a login request (code "1003") on a new background thread and turns the server's JSON reply
 * into success or failure on the caller's Callback. On status "0" it puts the returned user ID and
 * session ID into UserSession's static fields. It then sets the auth type, name and password on
 * the session instance and saves it before reporting success. The context inherited from
 * ContextHolder serves the session, the request and the error strings, so it must be set before
 * login runs.
 */
package com.my.ggjmly.share.user;

import android.content.Context;

import com.my.ggjmly.R;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.share.http.FailureHandler;
import com.my.ggjmly.share.http.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.util.request.RequestBuilder;

/**
 * 认证请求器：封装登录 HTTP 调用。
 */
public class AuthRequester extends ContextHolder {

    /** 认证回调 */
    public interface Callback {
        /**
         * Receives the reply's descinfo text after the session has been saved.
         */
        void onSuccess(String msg);
        /**
         * Receives the server's descinfo, a fixed hint for status 100027, the network_error
         * string, or a transport message.
         */
        void onFailed(String msg);
    }

    public AuthRequester(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; the outcome arrives later through callback, and the catch path calls it
     * from the worker thread.
     */
    public void login(final Callback callback, final String type, final String name,
                      final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("authtype", type);
                    params.put("authname", name);
                    params.put("authpassword", password);
                    // Any exception thrown while building or sending the request is caught below
                    // and reported as network_error.
                    HttpRequest.send(context, "1003", new RequestBuilder().params(params),
                            new HttpCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jsonResult = new JSONObject(result);
                                        String status = jsonResult.getString("status");
                                        if (status.equals("0")) {
                                            // 先确保会话实例已创建，再写入静态的用户 ID 与会话 ID
                                            UserSession.getInstance(context);
                                            // getString throws on a missing key, so a reply
                                            // lacking sid still leaves userId written and ends in
                                            // the JSONException branch.
                                            UserSession.userId = jsonResult.getString("userid");
                                            UserSession.getInstance(context);
                                            UserSession.sid = jsonResult.getString("sid");
                                            UserSession.getInstance(context).authType = type;
                                            UserSession.getInstance(context).authName = name;
                                            UserSession.getInstance(context).authPassword = password;
                                            // Called only after all five values are assigned.
                                            UserSession.getInstance(context).save();
                                            callback.onSuccess(jsonResult.getString("descinfo"));
                                        } else if (status.equals("100027")) {
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            callback.onFailed(jsonResult.getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }
                                }

                                @Override
                                public void onFailed(String msg) {
                                    callback.onFailed(msg);
                                }

                                @Override
                                public void onFailed(String errCode, String errMsg) {
                                    // Passes this wrapper, not the caller's callback, to
                                    // FailureHandler with the code and message.
                                    FailureHandler.handleFailure(this, errCode, errMsg);
                                }
                            });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

}
