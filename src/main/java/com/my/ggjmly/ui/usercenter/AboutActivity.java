/*
 * Shows an about screen with the app version and routes each row tap to another screen, a toast or
 * a HelpActivity web page. initViews binds the views, logs an "about" event carrying the channel
 * and registers this activity as the click listener for every clickable view. onClick then
 * dispatches on the view id. getVersionName is used both for the initial version text and for the
 * channel text shown after repeated taps on the logo.
 */
package com.my.ggjmly.ui.usercenter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.ui.main.BaseActivity;
import com.my.ggjmly.ui.peisonal.PersonalActivity;
import com.my.widget.MultiImageView;

import com.my.ggjmly.common.permission.ToastUtils;
import com.my.ggjmly.common.Analytics.EventLogger;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton;
    TextView titleText;
    TextView versionNumText, icpText;
    LinearLayout versionLayout, personalLayout, userStatementLayout, privacyLayout, evaLayout, logLayout, contactLayout,feedbackLayout;
    MultiImageView logoView;
    /**
     * Counts logo taps for the life of this activity and is never reset.
     */
    int clickCount = 0;

    @Override
    public void onClick(View v) {
        // Only the four cases that launch an activity set a class on this intent; the other cases
        // leave it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.logo:
                clickCount += 1;
                // The first three taps do nothing; from the fourth tap on, every tap rewrites the
                // version text with the channel appended.
                if (clickCount > 3) {
                    versionNumText.setText(getVersionName() + "  " + "渠道号:" + AppUtil.getChannel());
                }
                break;
            case R.id.icp_tv:
                // This case and the two policy cases pass a title and an address to
                // HelpActivity.start instead of opening a local screen.
                HelpActivity.start(AboutActivity.this, "ICP备案", "https://beian.miit.gov.cn/#");
                break;
            case R.id.m_version_ll:
                // The version row does no update check; it only shows a toast pointing to the app
                // market.
                ToastUtils.show(AboutActivity.this, "请到应用市场下载最新版!");
                break;
            case R.id.m_personal_ll:
                intent.setClass(this, PersonalActivity.class);
                startActivity(intent);
                break;
            case R.id.m_contact_ll:
                intent.setClass(this, ContactActivity.class);
                startActivity(intent);
                break;
            case R.id.m_log_ll:
                intent.setClass(this, LogActivity.class);
                startActivity(intent);
                break;
            case R.id.m_feedback_ll:
                intent.setClass(this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.m_eva_ll:
                intent.setClass(this, EvaActivity.class);
                startActivity(intent);
                break;
            case R.id.m_privacy_ll:
                HelpActivity.start(AboutActivity.this, getString(R.string.app_name) + "隐私政策", "https://www.voiceapp.example/newapp/default/#/pages/privacy/py/privacy?app=广告叫卖录音&c=示例网络科技公司&type=py&abb=示例网络&appid=YOUR_APP_ID");
                break;
            case R.id.m_user_statement_ll:
                HelpActivity.start(AboutActivity.this, "用户服务条款", "http://www.voiceapp.example/newapp/default/#/?app=广告叫卖录音&c=示例网络科技公司&type=py&abb=示例网络");
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        initViews();
    }

    void initViews() {
        backButton = findViewById(R.id.m_back_iv);
        titleText = findViewById(R.id.m_title_tv);
        versionNumText = findViewById(R.id.m_version_num_tv);
        versionLayout = findViewById(R.id.m_version_ll);
        contactLayout = findViewById(R.id.m_contact_ll);
        evaLayout = findViewById(R.id.m_eva_ll);
        feedbackLayout = findViewById(R.id.m_feedback_ll);
        privacyLayout = findViewById(R.id.m_privacy_ll);
        userStatementLayout = findViewById(R.id.m_user_statement_ll);
        personalLayout = findViewById(R.id.m_personal_ll);
        logLayout = findViewById(R.id.m_log_ll);
        logoView = findViewById(R.id.logo);
        icpText = findViewById(R.id.icp_tv);
        titleText.setText("关于");
        // The initial text has no channel; it is added only after the logo has been tapped four
        // times.
        versionNumText.setText(getVersionName());

        // Logged on every creation of this screen, tagged with the distribution channel.
        EventLogger.logEvent(this, "about", "df==" + AppUtil.getChannel());

        backButton.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        userStatementLayout.setOnClickListener(this);
        logLayout.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        logoView.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        evaLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        icpText.setOnClickListener(this);
    }

    /**
     * Joins the about_ver_prefix string, a space and the package's versionName. Any exception
     * while reading the package info, such as the package name not being found, returns the
     * about_ver_get_fail string instead.
     */
    public String getVersionName() {
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return getString(R.string.about_ver_prefix) + " " + packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.about_ver_get_fail);
        }
    }

}
