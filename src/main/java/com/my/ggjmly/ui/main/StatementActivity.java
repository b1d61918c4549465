/*
 * Consent screen that presents the privacy policy and user agreement and broadcasts the user's
 * choice over RxBus. onCreate builds two texts whose policy and agreement phrases are colored,
 * clickable spans opening HelpActivity with a page title and link. Agreeing posts "agree_xieyi"
 * under the "refresh" tag; cancelling or pressing back posts "refuse_xieyi". Each of these paths
 * then finishes the activity, leaving the caller to act on the event.
 */
package com.my.ggjmly.ui.main;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.ui.usercenter.HelpActivity;

public class StatementActivity extends BaseActivity implements View.OnClickListener {

    TextView nameTv;
    TextView xieyiTv;
    TextView cancelTv;
    TextView sureTv;
    TextView contentTv;
    /**
     * Shared by both texts, so the policy can be opened from the summary line and from the end of
     * the permission list.
     */
    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            com.my.ggjmly.ui.usercenter.HelpActivity.start(StatementActivity.this, getString(R.string.app_name) + "\u9690\u79c1\u653f\u7b56",
                    "https://www.app-site.example/newapp/default/#/pages/privacy/py/privacy?app=广告叫卖录音&c=ExampleCorp&type=py&abb=Example&appid=YOUR_APP_ID");
        }
    };
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            com.my.ggjmly.ui.usercenter.HelpActivity.start(StatementActivity.this, "\u7528\u6237\u670d\u52a1\u6761\u6b3e",
                    "http://www.app-site.example/newapp/default/#/?app=广告叫卖录音&c=ExampleCorp&type=py&abb=Example");
        }
    };

    @Override
    public void onBackPressed() {
        // Leaving with back counts as refusal, the same as the cancel button.
        RxBus.get().post("refresh", new RefreshEvent("refuse_xieyi"));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view falls through without posting or finishing.
        switch (v.getId()) {
            case R.id.m_cancle_tv:
                RxBus.get().post("refresh", new RefreshEvent("refuse_xieyi"));
                finish();
                break;
            case R.id.m_sure_tv:
                RxBus.get().post("refresh", new RefreshEvent("agree_xieyi"));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statement);

        nameTv = findViewById(R.id.m_name_tv);
        xieyiTv = findViewById(R.id.m_xieyi_tv);
        cancelTv = findViewById(R.id.m_cancle_tv);
        sureTv = findViewById(R.id.m_sure_tv);
        contentTv = findViewById(R.id.m_content_tv);

        nameTv.setText("感谢您使用" + getString(R.string.app_name));
        // Span offsets are fixed character indexes into this literal and must be updated if its
        // wording changes.
        SpannableStringBuilder summary = new SpannableStringBuilder("您可通过阅读完整的《隐私政策》及《用户协议》了解详情。");
        ForegroundColorSpan privacyColor = new ForegroundColorSpan(Color.parseColor("#FF3661"));
        // Range 9 to 15 covers the characters at indexes 9 through 14, the policy name together
        // with its 《 》 brackets; 16 to 22 likewise covers the agreement name and its brackets.
        summary.setSpan(privacySpan, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        summary.setSpan(privacyColor, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan agreementColor = new ForegroundColorSpan(Color.parseColor("#FF3661"));
        summary.setSpan(userAgreementSpan, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        summary.setSpan(agreementColor, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would be drawn but taps on them would not
        // fire.
        xieyiTv.setMovementMethod(LinkMovementMethod.getInstance());
        xieyiTv.setText(summary);

        // Lists what each requested permission is used for; the leading spaces indent each entry.
        String c = "     1.存储-用于缓存发音人、作品、示例等数据，获取本地音频相关信息用于添加作品背景音乐。\n"
                + "    2.设备信息-用于获取IP地址、Wi-Fi、MAC地址、国际移动设备识别码(IMEI)、国际移动用户识别码(IMSI)、唯一设备识别码（Android ID/IDFA/OPENUDID/GUID）、设备序列号（MEID）、产品序列号（SN码）、SIM卡信息等设备识别符以判断用户身份、用于帮助app统计线上崩溃和机型信息。\n"
                + "    3.相机-用于作品导出到电脑/U盘，及拍照朗读等功能。\n"
                + "    4.获取手机软件安装列表-使用第三方登录或进行作品分享，支付时，需识别是否安装相应软件，以调起该软件进行登录授权、分享、支付。\n"
                + "    5.其它权限请查看隐私政策详情。";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(c);
        ForegroundColorSpan detailsPrivacyColor = new ForegroundColorSpan(Color.parseColor("#FF3661"));
        // 高亮并链接末尾的“隐私政策”四个字
        spannableStringBuilder.setSpan(privacySpan, c.length() - 7, c.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(detailsPrivacyColor, c.length() - 7, c.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(spannableStringBuilder);

        sureTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }
}
