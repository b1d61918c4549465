/*
 * Runs the launch screen: it syncs the clock used by JniCurl with the server, then either starts
 * the privacy statement screen or goes through privacy setup, and after a 1.5-second delay hands
 * off to the home screen. All timed and link-driven steps pass through one Handler. Message 1
 * enters home, 2 opens a policy page and 2000 shows the privacy dialog. Agreement is recorded as
 * the app's version code under the "version" pref. So a stored value that differs from the
 * installed version code, as on a first run or after an upgrade, sends the user back through the
 * statement.
 */
package com.my.ggjmly.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chenyang.wzzyy.ui.personal.PrivacyUtil;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.liulishuo.filedownloader.FileDownloader;
import com.mingyang.jni.curl.JniCurl;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.ggjmly.AppConfig;
import com.my.ggjmly.MyApplication;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.bl.tts.AnchorManager;
import com.my.ggjmly.bl.tts.RealAnchorManager;
import com.my.ggjmly.bl.tts.SamplesManager;
import com.my.ggjmly.common.callback.DialogClickListener;
import com.my.ggjmly.share.http.FailureHandler;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.common.util.AppGlobals;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.ui.usercenter.HelpActivity;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import org.json.JSONObject;

import common.common.config.Prefs;
import toolkit.core.util.text.StringUtils;

public class SplashActivity extends Activity {
    /**
     * Read from the "justShowAd" intent extra; when true, enterHome finishes this screen without
     * starting HomeActivity.
     */
    public boolean justShowAd = false;
    /**
     * Guards against starting HomeActivity twice, since both a delayed message and a dialog choice
     * can reach enterHome.
     */
    public boolean homeStarted = false;
    /**
     * When true, onResume checks READ_PHONE_STATE again and either schedules home or falls back to
     * checkStoragePermission.
     */
    boolean needsPermissionCheck = false;

    /**
     * Clickable span for the policy titles in the privacy dialog; type 1 marks the user terms and
     * any other value marks the privacy policy.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;
        int type;

        public LinkSpan(int type, String url) {
            this.url = url;
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            // Hands the url and type to the shared handler as message 2 instead of opening the
            // page itself, so one place picks the page title.
            Message msg = handler.obtainMessage(2);
            msg.obj = url;
            msg.arg1 = type;
            msg.sendToTarget();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in blue with no underline, overriding the default link style set by
            // super.
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false);
        }
    }


    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    enterHome();
                    break;
                case 2:
                    // arg1 comes from LinkSpan.type: 1 opens the page titled as the user terms;
                    // anything else gets the app name plus the privacy policy title.
                    if (msg.arg1 == 1) {
                        HelpActivity.start(SplashActivity.this, "用户服务条款", (String) msg.obj);
                    } else {
                        HelpActivity.start(SplashActivity.this, getString(R.string.app_name) + "隐私政策", (String) msg.obj);
                    }
                    break;
                case 2000:
                    showPrivacyDialog();
                    break;
            }
            // Returning false lets the Handler still run its own handleMessage after this
            // callback.
            return false;
        }

    });

    /**
     * Starts loading the recording and text samples and the anchor data, then schedules enterHome
     * 1.5 s later as message 1. It does not wait for those loads to finish.
     */
    private void preloadData() {
        SamplesManager.instance().onRefresh("record");
        SamplesManager.instance().onRefresh("text");
        AnchorManager.instance();
        RealAnchorManager.instance().loadData();
        handler.sendEmptyMessageDelayed(1, 1500);
    }

    private TextView skipView;

    private int getVersionCode() {
        // Stays -1 if the package lookup fails, which never equals the stored default of 0, so the
        // statement screen would still be shown.
        int verCode = -1;
        try {
            verCode = this.getPackageManager().getPackageInfo("com.my.ggjmly", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    private void startStatementActivity() {
        Intent intent = new Intent(this, StatementActivity.class);
        startActivity(intent);
    }

    /**
     * Shared end of every "agreed" path: the saved version already matched, the dialog agree
     * button, or an agree_xieyi event. It ends in preloadData, so each of them reaches home after
     * the 1.5 s delay.
     */
    private void onPrivacyAgreed() {
        MyApplication.getInstance().initApp();
        PrivacyUtil.isAgreePrivacy = true;
        AppConfig.getDefault().init();
        FileDownloader.init(MyApplication.getInstance());
        preloadData();
    }

    /**
     * The DPI bucket of the default display, such as 480 on an xxhdpi screen; onCreate saves it in
     * AppGlobals.screenDensity.
     */
    private final int getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    private void showPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Not cancelable, so back or an outside tap cannot close it; only the agree or disagree
        // buttons move on.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_statement);
        String content = "感谢您使用" + getString(R.string.app_name) + "软件，在使用我们的软件前请您仔细阅读《隐私政策》及《用户协议》、为保证您可以正常使用本软件所有功能，请同意我们的协议。";
        TextView tv = dialog.findViewById(R.id.content);
        SpannableString spanstr = new SpannableString(content);
        // 编辑字体效果
        // 设置要加入样式的字体范围
        int indexStart = content.indexOf("《用户协议》");
        while (indexStart != -1) {
            // 为内容添加超链接
            spanstr.setSpan(new LinkSpan(1, "http://www.appdocs.example/newapp/default/#/?app=广告叫卖录音&c=示例科技&type=py&abb=示例"),
                    indexStart, indexStart + 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置范围和属性
            // Stepping one past the last match before searching again finds every later occurrence
            // without matching the same one twice. The span covers 6 chars because the bracketed
            // title is 6 characters long.
            indexStart++;
            indexStart = content.indexOf("《用户协议》", indexStart);
        }

        int privacyStart = content.indexOf("《隐私政策》");
        while (privacyStart != -1) {
            // 为内容添加超链接
            spanstr.setSpan(new LinkSpan(2, "https://www.appdocs.example/newapp/default/#/pages/privacy/py/privacy?app=广告叫卖录音&c=示例科技&type=py&abb=示例&appid=YOUR_APP_ID"),
                    privacyStart, privacyStart + 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置范围和属性
            privacyStart++;
            privacyStart = content.indexOf("《隐私政策》", privacyStart);
        }

        tv.setText(spanstr);
        // 添加这行代码之后setSpan才有效，点击区域才会有反应
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.agreement).setOnClickListener(view -> {
            // Saving the current version code makes the next launch with the same install skip the
            // statement. An upgrade changes the code and asks again.
            Prefs.put(SplashActivity.this, "version", getVersionCode());
            onPrivacyAgreed();
            dialog.dismiss();
        });
        dialog.findViewById(R.id.disagreement).setOnClickListener(view -> {
            AppUtil.showDialog(SplashActivity.this, "不同意隐私政策，进入主页，无法使用试听，合成，登录等功能", "退出应用", "进入主页", new DialogClickListener() {
                @Override
                public void onSelect(int which) {
                    // Choice 1 goes home without running onPrivacyAgreed, so app and SDK setup is
                    // skipped. Any other choice ends the process.
                    if (which == 1) {
                        enterHome();
                    } else {
                        System.exit(0);
                    }
                    dialog.dismiss();
                }
            });
        });
    }

    private void enterHome() {
        // Dropping all pending messages stops a queued message 1 from calling enterHome again
        // after this screen finishes.
        handler.removeMessages(1);
        handler.removeCallbacksAndMessages(null);
        CryptographicUtils cryptographicUtils = new CryptographicUtils();
        // The identifier passed to initAppinfo is the session url when logged in, otherwise the
        // device id. If that is empty, "1" is used, as it is for a missing appKey.
        String url = UserSession.getInstance(this).isLogin() ? UserSession.getInstance(this).url : AppUtil.getDeviceId(this);
        if (StringUtils.isEmpty(url)) {
            url = "1";
        }
        String clientInfo = AppGlobals.clientInfo;
        String appKey = StringUtils.isEmpty(AppConfig.getDefault().appKey) ? "1" : AppConfig.getDefault().appKey;
        String appId = UserSession.getInstance(this).appId;
        cryptographicUtils.initAppinfo(url, clientInfo, appKey, appId, this);
        if (!justShowAd) {
            if (!homeStarted) {
                homeStarted = true;
                startActivity(new Intent(this, HomeActivity.class));
            }

        }
        // Finishes in every case, including justShowAd or a home screen already started, so this
        // screen never stays on the back stack.
        finish();
    }

    private void checkStoragePermission() {

        // Only records whether MANAGE_EXTERNAL_STORAGE is held; startup continues the same way
        // either way.
        if (AppUtil.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            Prefs.put(this, "permissionsOk", true);
        } else {
            Prefs.put(this, "permissionsOk", false);
        }
        // preloadData schedules the move to home, so this fallback still leaves the splash after
        // 1.5 s.
        preloadData();
        FileDownloader.init(MyApplication.getInstance());
        AppConfig.getDefault().init();

        // Shows the plain splash view and hides the ad text and skip control.
        findViewById(R.id.splash).setVisibility(View.VISIBLE);
        findViewById(R.id.tx_ad).setVisibility(View.GONE);
        skipView.setVisibility(View.INVISIBLE);
    }

    private void syncServerTime() {
        NetworkClient.request(this, "1114", "", new HttpCallback() {
            @Override
            public void onFailed(String msg) {
                // With no server answer, the device clock in seconds is used, matching the seconds
                // unit of the server timestamp.
                JniCurl.setTime(System.currentTimeMillis() / 1000);

                // The stored version defaults to 0. A match with the installed version code means
                // the policy was agreed for this build; otherwise the statement screen is started.
                int version = (int) Prefs.get(SplashActivity.this, "version", 0);
                if (version == getVersionCode()) {
                    // 进入主页
                    onPrivacyAgreed();
                } else {
                    startStatementActivity();
                }
            }

            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    // The timestamp arrives as a JSON string and is parsed to a long. A parse
                    // failure goes on as a failed request does, with the device clock.
                    long timestamp = Long.parseLong(json.getString("timestamp"));

                    JniCurl.setTime(timestamp);

                    int version = (int) Prefs.get(SplashActivity.this, "version", 0);
                    if (version == getVersionCode()) {
                        // 进入主页
                        onPrivacyAgreed();
                    } else {
                        startStatementActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Sends the parse failure down the plain failure path, so the device clock is
                    // set and the version check still runs.
                    onFailed(e.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMessage, String responseBody) {
                FailureHandler.handleFailure(this, errorMessage, responseBody);
            }
        });
    }

    private void initUmeng() {
        // Reports the privacy grant to Umeng before UMConfigure.init. The refuse path reports
        // false.
        UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", AppUtil.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");
        //友盟
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setWXFileProvider("com.my.ggjmly.fileprovider");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.my.ggjmly.fileprovider");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early finish below; onDestroy unregisters in both cases.
        RxBus.get().register(this);
        justShowAd = getIntent().getBooleanExtra("justShowAd", false);
        // A launch that only brings an existing task to the front closes this splash at once,
        // unless it was opened just to show the ad.
        if (!justShowAd && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        ViewGroup container = findViewById(R.id.splash_container);


        skipView = findViewById(R.id.skip_view);

        // Everything after layout, such as the policy check and moving to home, starts from this
        // request's callback.
        syncServerTime();
        AppGlobals.screenDensity = getScreenDensity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // Clears any pending home or dialog messages so none fires after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {

        String type = event.action;
        // "agree_xieyi" saves the version code and runs the same setup as the dialog's agree
        // button.
        if (type.equals("agree_xieyi")) {
            Prefs.put(this, "version", getVersionCode());
            onPrivacyAgreed();
        } else if (type.equals("refuse_xieyi")) {
            // Shows the privacy dialog through message 2000 rather than calling it directly, and
            // tells Umeng the policy was not granted.
            handler.sendEmptyMessage(2000);
            UMConfigure.submitPolicyGrantResult(this, false);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 0 is the READ_PHONE_STATE request. Granting it marks "uminit", sets up
            // Umeng and schedules home.
            case 0:
                if (AppUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                    Prefs.put(this, "uminit", "1");
                    AppConfig.getDefault().init();
                    initUmeng();
                    SamplesManager.instance().onRefresh("record");
                    SamplesManager.instance().onRefresh("text");
                    AnchorManager.instance();
                    handler.sendEmptyMessageDelayed(1, 1500);
                } else {
                    // Saves the refusal time in epoch seconds before falling back to the storage
                    // check, which still leads home.
                    Prefs.put(this, "refuse_permission", System.currentTimeMillis() / 1000);

                    checkStoragePermission();
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (needsPermissionCheck) {
            if (AppUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                Prefs.put(this, "uminit", "1");
                initUmeng();


                AppConfig.getDefault().init();
                SamplesManager.instance().onRefresh("text");
                AnchorManager.instance();
                RealAnchorManager.instance().loadData();
                handler.sendEmptyMessageDelayed(1, 1500);
            } else {
                checkStoragePermission();
            }
        }
    }

}
