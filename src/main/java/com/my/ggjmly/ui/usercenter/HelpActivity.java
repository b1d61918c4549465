/*
 * Opens a page in a WebView: start() puts the title and url into the intent, and onCreate shows
 * the title and loads the page.
 */
package com.my.ggjmly.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.ui.main.BaseActivity;

/**
 * A web page inside the app: agreements, privacy policy, help pages.
 */
public class HelpActivity extends BaseActivity {

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Starting an activity from a context that is not an Activity, such as a Service or the
        // application context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        applyStatusBarFor(findViewById(R.id.title_layout));
        TextView titleTv = findViewById(R.id.title);
        String title = getIntent().getStringExtra("title");
        // A missing title leaves the bar empty rather than showing "null".
        titleTv.setText(title == null ? "" : title);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
