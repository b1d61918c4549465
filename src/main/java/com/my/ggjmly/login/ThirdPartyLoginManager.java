/*
 * Runs third-party sign-in (SMS phone number or WeChat profile) through a single shared manager.
 * Each public login method stores the caller's callback in a shared field and posts a Message to
 * its handler. The handler builds a LoginRequest from the message object. On success it increments
 * a per-method login counter in Prefs, posts a "refresh" RxBus event, reports an action and
 * notifies the callback. On failure it passes the message straight to the callback.
 */
package com.my.ggjmly.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.bl.bizinterface.model.ParamInfo;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.pay.wechat.ActionReporter;
import com.my.ggjmly.share.user.LoginRequest;
import com.my.ggjmly.ui.peisonal.CollectKeys;

import com.my.ggjmly.common.Analytics.EventLogger;
import common.common.config.Prefs;

public class ThirdPartyLoginManager {
    /**
     * Holds the Context from the first getInstance call for the life of the process.
     */
    private static ThirdPartyLoginManager instance;
    private Context context;

    private ThirdPartyLoginManager(Context context) {
        this.context = context;
    }

    /**
     * Contexts passed after the first call are ignored, because the instance already exists.
     */
    public static synchronized ThirdPartyLoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThirdPartyLoginManager(context);
        }
        return instance;
    }

    @SuppressLint("HandlerLeak")
    Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final String phone = (String) msg.obj;
            EventLogger.logEvent(context, "ThirdPartLogin", "phoneHandler");
            LoginRequest request = new LoginRequest(context);
            request.login(new LoginRequest.HttpCallback() {
                @Override
                public void onFailed(String message) {
                    callback.onFailed(message);
                }

                @Override
                public void onSuccess(String loginToken) {
                    //累计短信登录次数
                    int currentLoginCount = (int) Prefs.get(context, CollectKeys.SMS_LOGIN_COUNT, 0);
                    Prefs.put(context, CollectKeys.SMS_LOGIN_COUNT, ++currentLoginCount);


                    // SMS success notifies the caller before the refresh event is posted.
                    callback.onSuccess();
                    RxBus.get().post("refresh", new RefreshEvent("login"));
                    ActionReporter.getInstance(context).report("", null);
                }
            }, "SMS", phone, phone + "acmeapp", phone,
                    "", "", phone, "", "", "",
                    phone);
        }
    };
    /**
     * Shared by both handlers and replaced on every login call, so a result always goes to the
     * most recent callback.
     */
    private LoginCallback callback;

    @SuppressLint("HandlerLeak")
    Handler weixinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final ParamInfo paramInfo = (ParamInfo) msg.obj;
            EventLogger.logEvent(context, "ThirdPartLogin", "weixinHandler");
            LoginRequest request = new LoginRequest(context);
            request.login(new LoginRequest.HttpCallback() {
                @Override
                public void onFailed(String message) {
                    callback.onFailed(message);
                }

                @Override
                public void onSuccess(String loginToken) {
                    // Unlike SMS, WeChat posts the refresh event first and notifies the caller
                    // last.
                    RxBus.get().post("refresh", new RefreshEvent("login"));

                    //累计微信登录次数
                    int currentLoginCount = (int) Prefs.get(context, CollectKeys.WEIXIN_LOGIN_COUNT, 0);
                    Prefs.put(context, CollectKeys.WEIXIN_LOGIN_COUNT, ++currentLoginCount);

                    ActionReporter.getInstance(context).report("", null);
                    callback.onSuccess();
                }
            }, paramInfo.authtype, paramInfo.authname, paramInfo.authpassword, paramInfo.name,
                    paramInfo.sex, "", "", "", "", paramInfo.photo, paramInfo.authunionid);
        }
    };

    /**
     * The what value is never read; the handlers use only obj.
     */
    public void loginByWeixin(ParamInfo info, LoginCallback callback) {
        this.callback = callback;
        Message message = new Message();
        message.what = 0;
        message.obj = info;
        weixinHandler.sendMessage(message);
    }

    public void loginBySms(String phone, LoginCallback callback) {
        this.callback = callback;
        Message message = new Message();
        message.what = 0;
        message.obj = phone;
        smsHandler.sendMessage(message);
    }


    public interface LoginCallback {
        void onSuccess();

        void onFailed(String message);
    }
}
