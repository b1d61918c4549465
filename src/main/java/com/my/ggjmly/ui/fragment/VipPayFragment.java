/*
 * Renders the VIP purchase screen: the user's membership status, a grid of plan prices, a fixed
 * grid of perks, payment-route rows and an agreement checkbox, then starts a payment through one
 * of two helpers. newInstance packs the plan list into the arguments; onCreateView registers with
 * RxBus and runs bindViews, which calls initData, which calls refreshUserInfo and
 * selectDefaultPrice. The price fields promotionPrice, originalPrice and productId are shared by
 * the grid click handler, the RxBus "refresh" handler and startPay. A coupon from a "coupon_get"
 * event, backed by a file at AnchorJsonParser.getFilePath(), lowers plans priced at 90 or more
 * until it is used or its countdown ends.
 */
package com.my.ggjmly.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.ChargeInfo;
import com.my.ggjmly.bl.bizinterface.model.CouponInfos;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.Analytics.AppContextHolder;
import com.my.ggjmly.common.ExportEventBus;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.common.callback.ActionCallback;
import com.my.ggjmly.common.callback.DialogClickListener;
import com.my.ggjmly.common.pay.AliPayHelper;
import com.my.ggjmly.pay.wechat.ExportShareHelper;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.network.util.ImageLoader;
import com.my.ggjmly.dialog.ConfirmDialog;
import com.my.ggjmly.dialog.DialogCallback;
import com.my.ggjmly.dialog.ShowVipXieyiDialog;
import com.my.ggjmly.ui.adapter.PowerAdapter;
import com.my.ggjmly.ui.adapter.PriceAdapter;
import com.my.ggjmly.ui.usercenter.HelpActivity;
import com.my.ggjmly.common.permission.ScreenUtils;
import com.my.widget.GridViewForScrollView;
import com.my.widget.RoundImageView;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import toolkit.core.util.text.StringUtils;

public class VipPayFragment extends Fragment implements View.OnClickListener{
    RoundImageView headIv;
    TextView nameTv;
    TextView dateTv;
    TextView vipTipTv;
    TextView payTv;
    TextView priceTv;
    TextView xieyiTv;
    TextView tipTv;
    TextView couponPriceTv;
    /**
     * Counts down the seconds left on the current coupon; its end listener posts "coupon_over",
     * which this fragment also receives.
     */
    CountdownView countdownView;//倒计时控件
    TextView couponNameTv;
    ImageView aliChooseIv;
    ImageView wxChooseIv;
    ImageView agreeIv;
    LinearLayout wxPayLayout;
    LinearLayout aliPayLayout;
    RelativeLayout userInfoLayout;
    LinearLayout getCouponLayout;
    GridViewForScrollView powerGridView;
    PowerAdapter powerAdapter;
    GridViewForScrollView vipGridView;
    PriceAdapter priceAdapter;
    List<ChargeInfo> chargeInfos;
    /**
     * Route chosen in onClick: 1 uses ExportShareHelper, 2 uses AliPayHelper. The default of 2
     * matches the row that stays visible when the other row is hidden in bindViews.
     */
    private int payWay = 2;
    /**
     * Passed unchanged as the last numeric argument to both payment helpers.
     */
    private int payFlag = 1;
    /**
     * Amount actually charged, held as a string; it may hold the coupon-reduced value, such as
     * "89.0" for a plan at 99 with a coupon of 10.
     */
    String promotionPrice;
    /**
     * Plan price before any coupon; startPay compares it with 90 and passes it next to
     * promotionPrice.
     */
    String originalPrice;
    String productId;
    boolean hasCoupon = false;
    boolean agreed = false;
    /**
     * Set by startPay and read in the "pay_vip_success" branch, so only a payment started here can
     * consume the coupon file.
     */
    boolean paying = false;
    String vipDesc;
    String couponFilePath;
    CouponInfos couponInfo;
    String memberState;
    /**
     * Perk labels for powerGridView; passed to PowerAdapter together with powerIcons, five entries
     * each.
     */
    String[] powerNames = new String[]{"普通主播",
            "5000字/次",
            "循环播放",
            "背景音乐",
            "尊贵标识"};
    int[] powerIcons = new int[]{R.mipmap.icon_vip_anchor,
            R.mipmap.icon_vip_limit,
            R.mipmap.icon_vip_loop,
            R.mipmap.icon_vip_music,
            R.mipmap.icon_vip_tag};

    /**
     * Opens the privacy policy page in HelpActivity, with a title built from the app name;
     * attached to part of the tip text in bindViews.
     */
    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.start(getActivity(), getActivity().getString(R.string.app_name) +"隐私政策","https://www.vendor.example/newapp/default/#/pages/privacy/py/privacy?app=广告叫卖录音&c=示例软件工作室&type=py&abb=示例软件&appid=YOUR_APP_ID");
        }
    };
    /**
     * Opens the user service terms page in HelpActivity; attached to the tip text at offsets 134
     * to 140.
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.start(getActivity(),"用户服务条款","http://www.vendor.example/newapp/default/#/?app=广告叫卖录音&c=示例软件工作室&type=py&abb=示例软件");
        }
    };

    /**
     * Opens the member agreement page in HelpActivity; attached to the tip text at offsets 148 to
     * 156.
     */
    ClickableSpan memberAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.start(getActivity(), "会员服务协议", "http://www.vendor.example/newapp/default/#/pages/agreement/agreement?app=广告叫卖录音&c=示例软件工作室&type=py&abb=示例软件");
        }
    };

    /**
     * Finds every view, fills both grids and the tip text, and wires the click listeners before
     * calling initData. The plan list comes from the "vips" argument that newInstance sets, and
     * stays null when there are no arguments.
     */
    private void bindViews(View view) {
        if(getArguments()!=null){
            chargeInfos = (List<ChargeInfo>) getArguments().getSerializable("vips");
        }
        ImageView vipIv = (ImageView) view.findViewById(R.id.m_vip_iv);
        headIv = (RoundImageView) view.findViewById(R.id.m_head_iv);
        nameTv = (TextView) view.findViewById(R.id.m_name_tv);
        dateTv = (TextView) view.findViewById(R.id.m_date_tv);
        vipTipTv = (TextView) view.findViewById(R.id.m_viptip_tv);
        userInfoLayout = (RelativeLayout) view.findViewById(R.id.m_userinfo_rl);
        vipGridView = (GridViewForScrollView) view.findViewById(R.id.m_vip_gv);
        payTv = (TextView) view.findViewById(R.id.m_pay_tv);
        priceTv = (TextView) view.findViewById(R.id.m_price_tv);
        wxPayLayout = (LinearLayout) view.findViewById(R.id.m_wxpay_ll);
        aliPayLayout = (LinearLayout) view.findViewById(R.id.m_alipay_ll);
        wxChooseIv = (ImageView) view.findViewById(R.id.m_choose_wx_iv);
        aliChooseIv = (ImageView) view.findViewById(R.id.m_choose_ali_iv);
        agreeIv = (ImageView) view.findViewById(R.id.m_agree_iv);
        xieyiTv = (TextView) view.findViewById(R.id.m_xieyi_tv);
        powerGridView = (GridViewForScrollView) view.findViewById(R.id.m_power_gv);
        tipTv = (TextView) view.findViewById(R.id.m_tip_tv);
        getCouponLayout = (LinearLayout) view.findViewById(R.id.m_get_coupon_ll);
        couponPriceTv = (TextView) view.findViewById(R.id.m_coupon_price_tv);
        countdownView = (CountdownView) view.findViewById(R.id.m_coupon_time_tv);
        couponNameTv = (TextView) view.findViewById(R.id.m_coupon_name_tv);

        // The perk grid is static: its labels, icons and gold text color never change after this
        // point.
        powerAdapter = new PowerAdapter(getActivity());
        powerAdapter.setNames(powerNames);
        powerAdapter.setIcons(powerIcons);
        powerAdapter.setTextColor(Color.parseColor("#E1B94C"));
        powerGridView.setAdapter(powerAdapter);

        // The span offsets below are character positions in this exact text, so any edit to the
        // wording shifts them and moves the coloring and links onto other characters.
        String str = new String("1、若开通特权后10分钟内标识仍然没有点亮，请退出账号后重新登录进行尝试,或联系客服。\n2、开通会员后不支持退款，请试听满意后再购买。\n3、VIP特权仅限于智能配音的导出和分享，暂不支持真人配音，真人配音一单一价，若有其他疑问，请咨询客服。\n4、开通特权则默认您已同意《用户协议》、《隐私协议》及《特权服务协议》。\n5、特权时长中,1个月=30天。\n如有其他疑问，请前往意见反馈");
        SpannableStringBuilder stb = new SpannableStringBuilder(str);

        // Colors one range of the tip text in red; it carries no click handler.
        stb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3661")),89,97,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcsUser = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        // Each clickable range gets a ClickableSpan and a blue ForegroundColorSpan over the same
        // offsets, so the linked text shows as blue.
        stb.setSpan(userAgreementSpan,134,140,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stb.setSpan(fcsUser,134,140,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcsPrivacy = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        stb.setSpan(privacySpan,141,147,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stb.setSpan(fcsPrivacy,141,147,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcsMember = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        stb.setSpan(memberAgreementSpan, 148, 156, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stb.setSpan(fcsMember, 148, 156, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; without this
        // line the three links would do nothing.
        tipTv.setMovementMethod(LinkMovementMethod.getInstance());
        tipTv.setText(stb);

        // Preselects the first plan so the total shows a price at once; initData later calls
        // selectDefaultPrice, which replaces it with the plan of largest quantity.
        if (chargeInfos !=null){
            promotionPrice = chargeInfos.get(0).getPromotionPrice();
            productId = chargeInfos.get(0).getProductId();
            originalPrice = promotionPrice;
            priceTv.setText("总计：￥" + promotionPrice);
            // With more than three plans the grid switches to two columns with wider margins and
            // spacing; with three or fewer it keeps the layout's own settings.
            if (chargeInfos.size()>3) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(ScreenUtils.dp(50),
                        ScreenUtils.dp(10),
                        ScreenUtils.dp(50),
                        ScreenUtils.dp(10));
                vipGridView.setLayoutParams(params);
                vipGridView.setHorizontalSpacing(ScreenUtils.dp(30));
                vipGridView.setVerticalSpacing(ScreenUtils.dp(25));
                vipGridView.setNumColumns(2);
            }
        }
        // The whole TextView is clickable through onClick, so the colored title needs no span of
        // its own.
        xieyiTv.setText(Html.fromHtml("开通前请阅读<font color='#5490FF'>《会员协议》</font>"));
        // Hides one payment row when AppContextHolder reports it disabled; payWay still defaults
        // to 2, so the selection never points at a hidden row.
        if (!AppContextHolder.getInstance(getActivity()).isWxPayEnabled()){
            wxPayLayout.setVisibility(View.GONE);
        }
        payTv.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        agreeIv.setOnClickListener(this);
        xieyiTv.setOnClickListener(this);
        initData();
    }

    /**
     * Recomputes the coupon state, then asks the user to confirm a route and starts the payment.
     * Plans whose original price is under 90 never carry a coupon. An expired coupon, with
     * end_time in epoch seconds at or before now, restores the full price. For example, original
     * "99", coupon price "10" and coupon time left: promotionPrice stays "89.0" and the helper
     * gets 89.0 and 99.0.
     */
    private void startPay() {
        if (Float.parseFloat(originalPrice)<90){
            hasCoupon = false;
        }
        if (hasCoupon){
            long leftTime = Long.parseLong(couponInfo.end_time) - System.currentTimeMillis()/1000;
            if (leftTime <= 0){
                promotionPrice = originalPrice;
            }
        }
        // Marked before the dialog opens, so the flag is set even if the user picks a choice other
        // than 1.
        paying = true;
        // Only choice 1 in the dialog starts a payment; payWay, read when the choice is made,
        // picks the helper, and both helpers receive the product id, the charged and original
        // amounts and payFlag.
        AppUtil.choosePayWay(getContext(),payWay, new DialogClickListener() {
            @Override
            public void onSelect(int postion) {
                if (postion == 1){
                    if (payWay == 1){
                        ExportShareHelper helper = ExportShareHelper.getInstance(getActivity());
                        helper.startPay(productId, "1", Double.parseDouble(promotionPrice), Double.parseDouble(originalPrice), payFlag, getActivity());
                    } else {
                        AliPayHelper payHelper = AliPayHelper.getInstance(getActivity());
                        payHelper.startSimplePay(productId, "2", Double.parseDouble(promotionPrice), Double.parseDouble(originalPrice), payFlag, getActivity());
                    }
                }
            }
        });

    }

    /**
     * Fills the head image, name and membership line from UserSession and AppPrefs. The name falls
     * back from nickname (which must also differ from the literal "null") to vipName and then to a
     * fixed label; a logged-out user gets a login prompt and the default head image.
     */
    private void refreshUserInfo(){
        if (UserSession.getInstance(getActivity()).isLogin()){
            String url = UserSession.getInstance(getActivity()).headUrl;
            ImageLoader loader = ImageLoader.with(getActivity());
            loader.placeholder(R.mipmap.icon_default_head);
            loader.load(url);
            loader.into(headIv);
            if (StringUtils.isNotEmpty(UserSession.getInstance(getActivity()).nickname) &&
                    !UserSession.getInstance(getActivity()).nickname.equals("null")){
                nameTv.setText(UserSession.getInstance(getActivity()).nickname);
            } else if (StringUtils.isNotEmpty(UserSession.getInstance(getActivity()).vipName)) {
                nameTv.setText(UserSession.getInstance(getActivity()).vipName);
            } else {
                nameTv.setText("普通会员");
            }
        } else {
            nameTv.setText("点击登录");
            headIv.setImageResource(R.mipmap.icon_default_head);
        }
        String dateStr = AppPrefs.getInstance().getVipEndTime(); // 获取时间
        memberState = AppPrefs.getInstance().getVipStatus(); //用户会员状态

        String vipName = AppContextHolder.getInstance(getActivity()).getVipNames();
        // The vip names come as one "|"-separated string; index 0 is used for non-members and
        // index 2 for members, and index 2 is read only when the split yields more than two parts.
        String[] vipNames = vipName.split("\\|");

        // An empty status and any status other than "1" are both treated as not a member, with the
        // same text and tip visibility.
        if(StringUtils.isEmpty(memberState)) {
            vipDesc = "您还没有开通";
            vipName = vipNames[0];
            vipTipTv.setVisibility(View.VISIBLE);
        } else if (memberState.equals("1")) {
            vipTipTv.setVisibility(View.GONE);
            if(StringUtils.isEmpty(dateStr)){
                vipDesc = "-";
            }else{
                // Compares only years: the first four characters of the stored end time against
                // the current year. An expiry year 40 years ahead gives a difference of 40, which
                // is above 30 and shows the lifetime label; otherwise the first ten characters of
                // the end time are shown with an expiry suffix.
                int expire_year = Integer.parseInt(dateStr.substring(0, 4)); // 截取时间，只要年
                String curdate = String.valueOf(System.currentTimeMillis() / 1000);
                int cur_year = Integer.parseInt(AppUtil.formatTime(curdate, "yyyy")); // 转换时间

                int difference = expire_year - cur_year;
                if (difference > 30) { // 判断该类型会员是否属于永久会员
                    vipDesc = "终身会员";
                } else {
                    vipDesc = dateStr.substring(0, 10) + "到期";
                }
            }
            if (vipNames.length > 2) {
                vipName = vipNames[2];
            }
        } else {
            vipTipTv.setVisibility(View.VISIBLE);
            vipDesc = "您还没有开通";
            vipName = vipNames[0];
        }
        dateTv.setText(vipDesc);
    }

    /**
     * Selects the plan with the largest quantity and shows its full price, without any coupon.
     * Because the comparison is strict, the first of tied plans wins; quantities 30, 90 and 360
     * select index 2. If no quantity is above 0, the adapter's previous index is kept, and the
     * bounds check resets it to 0 when it is outside the list.
     */
    private void selectDefaultPrice(){
        if (chargeInfos !=null){
            int maxQuan = 0;
            for(int i=0;i<chargeInfos.size();i++){
                ChargeInfo info = chargeInfos.get(i);
                int quantityInt = info.getQuantityInt();
                if(quantityInt > maxQuan){
                    maxQuan = quantityInt;
                    priceAdapter.selectedIndex = i;
                    priceAdapter.maxIndex = i;
                }
            }
            if(priceAdapter.selectedIndex >=chargeInfos.size() || priceAdapter.selectedIndex <0){
                priceAdapter.selectedIndex=0;
            }
            ChargeInfo maxInfo = chargeInfos.get(priceAdapter.selectedIndex);
            promotionPrice = maxInfo.getPromotionPrice();
            productId = maxInfo.getProductId();
            // Both prices are set to the plan's full price here, so callers that want a coupon
            // applied, such as the "coupon_get" branch, must lower promotionPrice after this call.
            originalPrice = promotionPrice;
            priceTv.setText("总计：￥" + promotionPrice);
            priceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after the views are bound, since it fills vipGridView; selectDefaultPrice comes
     * last because it writes to priceAdapter, which is created here.
     */
    private void initData() {
        couponFilePath = AnchorJsonParser.getFilePath();
        refreshUserInfo();

        priceAdapter = new PriceAdapter(getActivity());
        priceAdapter.setData(chargeInfos);
        vipGridView.setAdapter(priceAdapter);

        vipGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the plan already selected changes nothing, which keeps a coupon-reduced
                // total from being recalculated.
                if (priceAdapter.selectedIndex == position){
                    return;
                }
                selectedPos = position;
                promotionPrice = chargeInfos.get(position).getPromotionPrice();
                originalPrice= promotionPrice;
                // A coupon applies only while its file exists and a coupon has been received
                // through "coupon_get".
                if (new File(couponFilePath).exists() && couponInfo != null){
                    hasCoupon = true;
                } else {
                    hasCoupon = false;
                }
                productId = chargeInfos.get(position).getProductId();
                // Both quantity branches apply the same rule: a plan priced above 90 with a coupon
                // is lowered by the coupon price. Plan 120 with coupon 20 gives "100.0"; a plan at
                // exactly 90 is not lowered here.
                if(Integer.parseInt(chargeInfos.get(position).getQuantity()) >= 360){
                    if (Float.parseFloat(promotionPrice)>90 && hasCoupon){
                        promotionPrice = (Float.parseFloat(chargeInfos.get(position).getPromotionPrice())-Float.parseFloat(couponInfo.price))+"";
                        hasCoupon = true;
                    }
                }else{
                    if (Float.parseFloat(promotionPrice)>90 && hasCoupon){
                        promotionPrice = (Float.parseFloat(chargeInfos.get(position).getPromotionPrice())-Float.parseFloat(couponInfo.price))+"";
                        priceTv.setText("总计：￥" + promotionPrice);
                        hasCoupon = true;
                    }
                }

                priceTv.setText("总计：￥" + promotionPrice);
                priceAdapter.selectedIndex = position;
                priceAdapter.notifyDataSetChanged();
            }
        });
        selectDefaultPrice();
    }

    /**
     * Builds the fragment with the plan list stored under "vips", the key bindViews reads; the
     * list must be Serializable at runtime or the cast throws.
     */
    public static VipPayFragment newInstance(List<ChargeInfo> chargeInfos){
        VipPayFragment fragment = new VipPayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("vips", (Serializable) chargeInfos);
        fragment.setArguments(bundle);
        return fragment;
    }

    int selectedPos;
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.m_agree_iv:
                if (agreed){
                    agreed = false;
                    agreeIv.setImageResource(R.mipmap.icon_pay_unchoice);
                } else {
                    agreeIv.setImageResource(R.mipmap.icon_choice_red);
                    agreed = true;
                }
                break;
            case R.id.m_alipay_ll:
                payWay = 2;
                wxChooseIv.setImageResource(R.drawable.unselect);
                aliChooseIv.setImageResource(R.mipmap.icon_choice_red);
                break;
            case R.id.m_wxpay_ll:
                payWay = 1;
                wxChooseIv.setImageResource(R.mipmap.icon_choice_red);
                aliChooseIv.setImageResource(R.drawable.unselect);
                break;
            // Paying needs a login and an accepted agreement. If the agreement is not yet ticked,
            // the agreement dialog's action ticks it and then pays, so a single confirmation both
            // accepts and starts payment.
            case R.id.m_pay_tv:
                if (UserSession.getInstance(getActivity()).isLogin()){
                    if (agreed){
                        startPay();
                    } else {
                        ShowVipXieyiDialog xieyiDialog = new ShowVipXieyiDialog(getActivity());
                        xieyiDialog.setCallback(new ActionCallback() {
                            @Override
                            public void onAction() {
                                agreeIv.setImageResource(R.mipmap.icon_choice_red);
                                agreed = true;
                                startPay();
                            }
                        });
                        xieyiDialog.show();
                    }
                } else {
                    // When the user is not logged in, the confirm dialog only opens the login
                    // screen; nothing is paid, and the user must tap pay again after logging in.
                    ConfirmDialog dialog = new ConfirmDialog(getActivity(), "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new DialogCallback.Listener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                        @Override
                        public void onConfirm() {
                            AppUtil.openLogin(getActivity());
                        }
                    });
                    dialog.show();
                }

                break;
            case R.id.m_xieyi_tv:
                HelpActivity.start(getContext(),"会员协议","http://www.vendor.example/newapp/default/#/pages/agreement/agreement?app=广告叫卖录音&c=示例软件工作室&type=py&abb=示例软件");
                break;
            case R.id.m_userinfo_rl:
                // The user area acts only as a login shortcut; when already logged in, tapping it
                // does nothing.
                if(!UserSession.getInstance(getActivity()).isLogin()){
                    AppUtil.openLogin(getActivity());
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreateView so the bus stops delivering events to this
        // fragment once it is destroyed.
        RxBus.get().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers before bindViews, so "refresh" events can reach onRefresh from the moment the
        // views exist.
        View view = inflater.inflate(R.layout.fragment_vip2, null);
        RxBus.get().register(this);
        bindViews(view);
        return view;
    }

    @Subscribe(tags = {@Tag("refresh")},thread =EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event){
        String tag = event.action;
        // After a successful payment, the coupon file is deleted only when this fragment started
        // the payment with a coupon applied; posting "coupon_use" then hides the coupon row here
        // and in any other subscriber.
        if(tag.equals("pay_vip_success")){
            couponFilePath = AnchorJsonParser.getFilePath();
            File file = new File(couponFilePath);
            if (paying && hasCoupon && file.exists()){
                file.delete();
                RxBus.get().post("refresh", new RefreshEvent("coupon_use"));
            }
        } else if (tag.equals("coupon_get")){
            if(ExportEventBus.CouponHelper.getInstance().isCouponDisabled()){
                getCouponLayout.setVisibility(View.GONE);
                return;
            }
            // A coupon is offered only if at least one plan costs 90 or more; otherwise the coupon
            // row stays hidden and the coupon is not stored.
            boolean hasPrice = false;
            for (int i=0;i<chargeInfos.size();i++){
                if (Float.parseFloat(chargeInfos.get(i).getPromotionPrice())>=90){
                    hasPrice = true;
                }
            }
            if (!hasPrice){
                getCouponLayout.setVisibility(View.GONE);
                return;
            }
            File file = new File(AnchorJsonParser.getFilePath());
            couponInfo = event.getData();
            couponPriceTv.setText(AppUtil.formatDecimal("#.##",couponInfo.price)+"");
            couponNameTv.setText(couponInfo.desc);
            // The coupon text is already set at this point, but without the coupon file or any
            // plan the price and row visibility are left unchanged.
            if (!file.exists() || chargeInfos.size() <= 0){
                return;
            }
            // Resets to the largest-quantity plan at full price, then lowers it when it costs 90
            // or more: plan 198 with coupon 30 shows "168.0".
            selectDefaultPrice();
            ChargeInfo info = chargeInfos.get(priceAdapter.selectedIndex);
            if (Float.parseFloat(info.getPromotionPrice())>=90){
                promotionPrice = (Float.parseFloat(info.getPromotionPrice())-Float.parseFloat(couponInfo.price))+"";
            } else {
                promotionPrice = info.getPromotionPrice();
            }
            productId = info.getProductId();
            getCouponLayout.setClickable(false);
            hasCoupon = true;
            getCouponLayout.setVisibility(View.VISIBLE);
            priceTv.setText("总计：￥" + promotionPrice);
            // end_time and start_time are compared with the current time in seconds, so they are
            // epoch seconds; a coupon already past its end hides the row, while hasCoupon and the
            // lowered price set above stay as they are.
            long leftTime = Long.parseLong(couponInfo.end_time) - System.currentTimeMillis()/1000;
            if (leftTime < 0){
                getCouponLayout.setVisibility(View.GONE);
                return;
            }
            long totalTime = Long.parseLong(couponInfo.end_time) - Long.parseLong(couponInfo.start_time);
            //设置时间
            DynamicConfig.Builder roundTime = new DynamicConfig.Builder();
            // Coupons lasting under one day (86400 seconds) show hours, minutes and seconds;
            // longer ones also show days. Milliseconds are hidden in every case.
            if (totalTime < 3600){
                roundTime.setShowDay(false);
                roundTime.setShowHour(true);
                roundTime.setShowMinute(true);
                roundTime.setShowSecond(true);
                roundTime.setShowMillisecond(false);
            }else if(totalTime < 86400){
                roundTime.setShowDay(false);
                roundTime.setShowHour(true);
                roundTime.setShowMinute(true);
                roundTime.setShowSecond(true);
                roundTime.setShowMillisecond(false);
            }else{
                roundTime.setShowDay(true);
                roundTime.setShowHour(true);
                roundTime.setShowMinute(true);
                roundTime.setShowSecond(true);
                roundTime.setShowMillisecond(false);
            }
            DynamicConfig isShowTime = roundTime.build();
            countdownView.dynamicShow(isShowTime);
            // remaining time in milliseconds
            countdownView.start(leftTime*1000);
            // When the countdown reaches zero the "coupon_over" branch below deletes the coupon
            // file and restores full prices.
            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener(){
                @Override
                public void onEnd(CountdownView countdownView) {
                    RxBus.get().post("refresh", new RefreshEvent("coupon_over"));
                }
            });
        } else if (tag.equals("coupon_use")){
            getCouponLayout.setVisibility(View.GONE);
        } else if (tag.equals("coupon_over")){
            // Deletes the coupon file, hides the row, clears hasCoupon and reselects the default
            // plan at full price, so a later startPay charges the undiscounted amount.
            File file = new File(AnchorJsonParser.getFilePath());
            file.delete();
            getCouponLayout.setVisibility(View.GONE);
            hasCoupon = false;
            selectDefaultPrice();
        } else if (tag.equals("userinfo")){
            refreshUserInfo();
        } else if (tag.equals("vip_index")){
            // Only type 0 is handled: it selects the plan at event.position and lowers its price
            // by the stored coupon when the plan costs 90 or more.
            if(event.type == 0){
                originalPrice=chargeInfos.get(event.position).getPromotionPrice();
                if (Float.parseFloat(chargeInfos.get(event.position).getPromotionPrice())>=90){
                    promotionPrice = (Float.parseFloat(chargeInfos.get(event.position).getPromotionPrice())-Float.parseFloat(couponInfo.price))+"";
                }else{
                    promotionPrice=chargeInfos.get(event.position).getPromotionPrice();
                }
                // After this line both price fields hold the same value; plan 99 with coupon 10
                // leaves "89.0" in each, and startPay passes that amount as both the charged and
                // the original price.
                originalPrice= promotionPrice;
                priceTv.setText("总计：￥" + promotionPrice);
                priceAdapter.selectedIndex = event.position;
                priceAdapter.notifyDataSetChanged();
            }
        }
    }


}
