/*
 * Shows a coupon offer for a membership purchase. The caller supplies the charge info, coupon
 * data, membership type, coupon index and listener before showing it, and onCreate fills in the
 * coupon name, expiry, discounted price and struck-through original price. The user picks WeChat
 * or Alipay and must accept the membership agreement before paying. Buying or closing first saves
 * the coupon, encrypted, to a local file if none exists and posts a refresh event on RxBus. Only
 * buying then reports the pay type and coupon index to the listener.
 */
package com.my.ggjmly.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.ChargeInfo;
import com.my.ggjmly.bl.bizinterface.model.CouponInfos;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.callback.ActionCallback;
import com.my.ggjmly.common.Analytics.AppContextHolder;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.ScreenUtils;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.CipherUtils;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.ui.usercenter.HelpActivity;
import com.my.widget.GradientView;

import java.io.File;

import toolkit.core.util.text.StringUtils;
import com.google.gson.Gson;

public class UseCouponDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be an Activity when the agreement link is tapped, because that branch casts it.
     */
    Context context;
    TextView nameView,// 优惠券名称
            endTimeView,// 优惠券过期时间
            priceView,// 优惠券价格
            discountPriceView,// 折扣后的会员价
            discountLabel,// 优惠会员描述
            oldPriceView;// 原来的会员价,删除线

    ImageView wechatIcon;// 微信付款图标
    ImageView alipayIcon;// 支付宝付款图标
    ImageView closeIcon;// 退出优惠窗口图标

    LinearLayout wechatLayout;
    LinearLayout alipayLayout;
    GradientView buyButton;
    ImageView agreeIcon;
    TextView agreementView;

    /**
     * Must be set whenever couponInfos is, since onCreate then reads its quantity and promotion
     * price.
     */
    ChargeInfo chargeInfo;
    /**
     * onCreate may fill in start_time and end_time, so the JSON saved later carries those times.
     */
    CouponInfos couponInfos;// 优惠券数据

    /**
     * The default of 2 selects Alipay, which stays usable when the WeChat row is hidden.
     */
    int payType = 2;// 付款类型：1-微信,2-支付宝
    int vipType = 0;// 会员类型：0-VIP,其他-SVIP
    /**
     * Passed back unchanged to the listener and not read anywhere else.
     */
    int couponIndex = 0;// 优惠券位置
    /**
     * Starts unchecked, so the first buy tap goes through the agreement dialog.
     */
    boolean agreed = false;

    /**
     * Must be set before buying, because applyCoupon calls it without a check.
     */
    UseCouponDialog.CouponSelectListener listener;// 付款回调

    public UseCouponDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    /**
     * The coupon is saved and announced only when the file at AnchorJsonParser.getFilePath() is
     * missing, so an existing file is left as is. The listener call and dismiss run in every case.
     */
    private void applyCoupon() {
        // 本地没有优惠券记录时保存并通知刷新
        if (!new File(AnchorJsonParser.getFilePath()).exists()) {
            // Gson serializes the whole CouponInfos, and CipherUtils.encrypt with the fixed key
            // produces the text that is written.
            String json = new Gson().toJson(couponInfos);
            FileUtils.writeFile(AnchorJsonParser.getFilePath(),
                    CipherUtils.encrypt(json, "ggjmly_coupon"),
                    false);
            RefreshEvent refresh = new RefreshEvent("coupon_get");
            refresh.setData(couponInfos);
            // Subscribers on the "refresh" tag receive an event named coupon_get that carries the
            // coupon as its data.
            RxBus.get().post("refresh", refresh);
        }
        // 付款
        listener.onSelected(payType, couponIndex);
        dismiss();
    }

    /**
     * A payType of 1 marks the WeChat icon as chosen and 2 marks the Alipay icon; the other icon
     * shows as unchosen.
     */
    private void updatePayIcons() {
        wechatIcon.setImageResource(payType == 1 ?
                R.mipmap.icon_coupon_choice : R.mipmap.icon_coupon_unchoice);
        alipayIcon.setImageResource(payType == 2 ?
                R.mipmap.icon_coupon_choice : R.mipmap.icon_coupon_unchoice);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_agree_iv:
                // Flips the flag and the icon together, so the check mark always matches agreed.
                if (agreed) {
                    agreeIcon.setImageResource(R.mipmap.icon_pay_unchoice);
                    agreed = false;
                } else {
                    agreeIcon.setImageResource(R.mipmap.icon_choice_red);
                    agreed = true;
                }
                break;
            case R.id.m_xieyi_tv:
                // Opens the membership agreement page in HelpActivity; the cast throws unless
                // context is an Activity.
                HelpActivity.start((Activity) context, "会员协议",
                        "http://www.app.example/newapp/default/#/pages/agreement/agreement?app=广告叫卖录音&c=示例软件工作室&type=py&abb=示例软件");
                break;
            case R.id.m_wechat_ll:
                payType = 1;
                updatePayIcons();
                break;
            case R.id.m_alipay_ll:
                payType = 2;
                updatePayIcons();
                break;
            case R.id.m_buy_tv:
                // Without agreement, the agreement dialog is shown instead. When it invokes
                // onAction, the box is checked and the purchase continues, so accepting there
                // counts as agreeing. If it never calls back, nothing is bought.
                if (!agreed) {
                    ShowVipXieyiDialog dialog = new ShowVipXieyiDialog(context);
                    dialog.setCallback(new ActionCallback() {
                        @Override
                        public void onAction() {
                            agreeIcon.setImageResource(R.mipmap.icon_choice_red);
                            agreed = true;
                            applyCoupon();
                        }
                    });
                    dialog.show();
                } else {
                    applyCoupon();
                }
                break;
            case R.id.m_close_iv:// 关闭图标
                // Saves and announces the coupon exactly as applyCoupon does but calls no
                // listener, so closing keeps the coupon without paying.
                String path = AnchorJsonParser.getFilePath();
                if (!new File(path).exists()) {
                    String json = new Gson().toJson(couponInfos);
                    FileUtils.writeFile(path,
                            CipherUtils.encrypt(json, "ggjmly_coupon"),
                            false);
                    RefreshEvent refresh = new RefreshEvent("coupon_get");
                    refresh.setData(couponInfos);
                    RxBus.get().post("refresh", refresh);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_use_coupon);
        Window window = this.getWindow();
        // The width is the screen width less dp2px(context, 80), and the height wraps the content.
        window.setLayout(ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 80), ViewGroup.LayoutParams.WRAP_CONTENT);
        nameView = findViewById(R.id.m_name_tv);
        endTimeView = findViewById(R.id.m_endtime_tv);
        priceView = findViewById(R.id.m_price_tv);
        discountLabel = findViewById(R.id.m_discount_tv);
        discountPriceView = findViewById(R.id.m_discount_price_tv);
        oldPriceView = findViewById(R.id.m_old_price_tv);
        wechatIcon = findViewById(R.id.m_wechat_iv);
        alipayIcon = findViewById(R.id.m_alipay_iv);
        closeIcon = findViewById(R.id.m_close_iv);
        wechatLayout = findViewById(R.id.m_wechat_ll);
        alipayLayout = findViewById(R.id.m_alipay_ll);
        buyButton = findViewById(R.id.m_buy_tv);
        agreeIcon = findViewById(R.id.m_agree_iv);
        agreementView = findViewById(R.id.m_xieyi_tv);
        // 赋值
        if (couponInfos != null) {
            // When end_time is still empty, validity starts from now. end_time becomes the
            // earlier of now plus validDays and the time parsed from endtime. For example, now
            // 1000, validDays 500 and parsed 1200 give 1200. start_time is in seconds, and
            // validDays is added to it unchanged.
            if (StringUtils.isEmpty(couponInfos.end_time)) {
                couponInfos.start_time = "" + System.currentTimeMillis() / 1000L;
                int validDays = AppContextHolder.getInstance(context).getValidDays();
                long endTime = Long.parseLong(couponInfos.start_time) + validDays;
                couponInfos.end_time = "" + endTime;// 使用时获得开始时长和结束时长
                // Parses endtime, a separate field from end_time, with the pattern yyyy-MM-dd
                // HH:mm:ss. parseLong throws if the result is null or not numeric.
                long originEndTime = Long.parseLong(AppUtil.parseTime(
                        couponInfos.endtime, "yyyy-MM-dd HH:mm:ss"));
                if (originEndTime - endTime > 0) {
                    couponInfos.end_time = "" + endTime;
                } else {
                    couponInfos.end_time = "" + originEndTime;
                }
            }
            nameView.setText(couponInfos.desc);
            // Once end_time is set it is not recomputed, so reopening the dialog with the same
            // coupon shows the same expiry.
            endTimeView.setText(AppUtil.formatTime("" + couponInfos.end_time, "yyyy-MM-dd"));
            priceView.setText("" + AppUtil.formatDecimal("#.##", couponInfos.price));
            // 计算
            int total = Integer.parseInt(chargeInfo.getQuantity());
            if (vipType == 0) {
                if (total >= 360) {
                    discountLabel.setText("永久VIP仅");
                } else {
                    discountLabel.setText("年VIP仅");
                }
            } else {
                discountLabel.setText("年SVIP仅");
            }
            // Float subtraction: a promotion price of 30 and a coupon of 10 give the string "20.0"
            // before formatDecimal applies #.##. Both strings must parse as floats.
            String price = "" + (Float.parseFloat(chargeInfo.promotionPrice) - Float.parseFloat(couponInfos.price));
            discountPriceView.setText("" + AppUtil.formatDecimal("#.##", price));
            oldPriceView.setText(chargeInfo.promotionPrice);
            // setFlags replaces every paint flag, which is why anti-aliasing is turned back on
            // right after it.
            oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            oldPriceView.getPaint().setAntiAlias(true);// 抗锯齿
        }
        // Hiding the WeChat row leaves Alipay, the default payType, as the only choice shown.
        if (!AppContextHolder.getInstance(context).isWxPayEnabled()) {// 不显示微信
            wechatLayout.setVisibility(View.GONE);
        }
        closeIcon.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        agreeIcon.setOnClickListener(this);
        agreementView.setOnClickListener(this);
    }

    public void setListener(CouponSelectListener l) {
        this.listener = l;
    }

    public void setCouponIndex(int couponIndex) {
        this.couponIndex = couponIndex;
    }

    /**
     * vipType and chargeInfo are read only in onCreate, so set them before the first show().
     */
    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    /**
     * Read in onCreate for the display and again when saving. With null, the prices and expiry
     * keep their layout text.
     */
    public void setCouponInfos(CouponInfos couponInfos) {
        this.couponInfos = couponInfos;
    }

    /**
     * Receives payType 1 or 2 and the index from setCouponIndex when the user buys.
     */
    public interface CouponSelectListener {
        void onSelected(int payType, int index);
    }
}
