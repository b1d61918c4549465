/*
 * Hosts a WebView that loads a group or support page whose address comes from the analytics
 * AppContextHolder. It exposes a JavaScript bridge named GroupHandler through which that page can
 * start a QQ group join, a WeChat share or a WeChat customer service chat. The WebViewClient
 * records each starting page URL in currentPageUrl, and every bridge method first checks through
 * isFromGroupPage that this URL's host matches groupUrl's host. Back navigation steps through web
 * history before closing, and the activity lifecycle is forwarded to the WebView.
 */
package com.my.ggjmly.ui.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.ggjmly.R;
import com.my.ggjmly.common.permission.ScreenUtils;
import com.my.ggjmly.ui.main.BaseActivity;
import com.my.widget.ProgressWheel;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

import com.my.ggjmly.social.share.ShareHelper;
import core.common.util.textcache.AppContextHolder;

public class AddGroupActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;
    String groupUrl;
    TextView titleText;
    private  RelativeLayout loadingLayout;
    private ProgressWheel progressWheel;
    /**
     * Written on the main thread in onPageStarted and read by bridge methods, which WebView calls
     * on a different thread; volatile makes the latest write visible there.
     */
    private volatile String currentPageUrl;

    /**
     * Returns false when either address is missing or the page has no host; otherwise the hosts
     * are compared ignoring case, so hosts that differ only in letter case still match.
     */
    private boolean isFromGroupPage() {
        // The field is copied once so the null check and the parse both use the same value even if
        // a new page starts in between.
        String pageUrl = currentPageUrl;
        if (pageUrl == null || groupUrl == null) {
            return false;
        }
        String pageHost = Uri.parse(pageUrl).getHost();
        String groupHost = Uri.parse(groupUrl).getHost();
        return pageHost != null && pageHost.equalsIgnoreCase(groupHost);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Each method is callable from page JavaScript as GroupHandler.<name> and does nothing unless
     * isFromGroupPage holds.
     */
    public class GroupJsBridge {
        @JavascriptInterface
        public void jointQQ( String groupName, String groupId, String key) {
            if (!isFromGroupPage()) {
                return;
            }
            // Only key reaches the QQ deep link; groupId is ignored here.
            if(key != null){
                joinQQGroup(groupName,key);
            }
        }
        @JavascriptInterface
        public void jointWX( String groupName, String groupId) {
            if (!isFromGroupPage()) {
                return;
            }
            // groupId is passed as the link to share, and groupName starts the share text.
            if(groupId != null){
                shareToWeixin(groupName, groupId);
            }
        }
        @JavascriptInterface
        public void jointWX2( String url) {
            if (!isFromGroupPage()) {
                return;
            }
            IWXAPI api = WXAPIFactory.createWXAPI(AddGroupActivity.this, "YOUR_WX_APP_ID");
            int wxSdkVersion = api.getWXAppSupportAPI();
            // Opens the customer service chat only when the installed WeChat reports an API level
            // at least as high as the one this request needs; otherwise the user gets a toast.
            if (wxSdkVersion >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = "YOUR_CORP_ID"; // 企业ID
                req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; // 客服URL
                api.sendReq(req);
            }else {
                toast("请安装微信，或使用扫码联系客服");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading an empty document replaces the current page before the view is destroyed.
        webView.loadData("","text/html; charset=UTF-8", null);
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
    /**
     * Appends key to a fixed, URL-encoded QQ group link and fires it as an intent. Returns true
     * when an activity accepts it, and false after a toast when startActivity throws, for example
     * when no app handles the scheme. The bridge ignores the return value.
     */
    public boolean joinQQGroup(String groupName, String key) {
        Intent intent = new Intent();
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(this, "未安装手Q或安装的版本不支持", Toast.LENGTH_LONG).show();
        }
        return false;
    };

    void initViews() {
        setContentView(R.layout.activity_help);
        applyStatusBarFor(findViewById(R.id.title_layout));
        findViewById(R.id.back).setOnClickListener(this);
        loadingLayout = findViewById(R.id.loading_layout);
        titleText = (TextView) findViewById(R.id.title);
        groupUrl = com.my.ggjmly.common.Analytics.AppContextHolder.getInstance(this).getUrl();
        titleText.setText("智能客服");
        webView = (WebView) findViewById(R.id.webView1);
        // Cache, form data, history and all WebStorage data are cleared before every load, so each
        // visit starts without stored page state.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        WebStorage.getInstance().deleteAllData();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        // LOAD_NO_CACHE makes every load come from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        progressWheel = findViewById(R.id.progress_wheel);
        progressWheel.setBarWidth(ScreenUtils.dp(1.5f));
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Hidden at once, and onPageFinished does nothing, so no loading indicator is shown during
        // page loads.
        loadingLayout.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the address used by isFromGroupPage; URLs handled in
                // shouldOverrideUrlLoading get here too, because they are reloaded with loadUrl.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http and https addresses are loaded in this view. Returning true for every
                // URL means other schemes are dropped without being opened anywhere.
                if (url.startsWith("http")) {
                    // Clears the back history before loading a download page, so going back
                    // afterwards does not return to the earlier pages.
                    if(url.startsWith("http://www.voiceapp.example/download")){
                        webView.clearHistory();
                    }
                    view.loadUrl(url);
                }
                return true;
            }
        });
        //接口名为GroupHandler
        webView.addJavascriptInterface(new GroupJsBridge(), "GroupHandler");
        webView.loadUrl(groupUrl);
    }



    @Override
    public void onClick(View v) {
        // The header back button steps back through web history like the back key, and closes the
        // activity once no history is left.
        switch (v.getId()) {
            case R.id.back:
                if (webView.canGoBack()) {
                    webView.goBack();
                }else {
                    finish();
                }
                break;
        }
    }

    /**
     * Hands groupId as the link, WeChat as the target and groupName followed by the shared content
     * text to ShareHelper; it returns true whatever the share outcome.
     */
    public boolean shareToWeixin(String groupName,String groupId) {
        ShareHelper.getShareHelper(AddGroupActivity.this).shareUrl(groupId, SHARE_MEDIA.WEIXIN,groupName+ AppContextHolder.getShareContent());
        return true;
    };

}
