/*
 * Shows the earn-coins screen: the coin balance, a seven-day sign-in grid, and links to invite and
 * reward-video pages. onCreate wires the views and, when storage permission is granted and the
 * user is logged in, calls loadSignState. That method reads the JSON sign file and either shows
 * it, rolls it into a new round through buildNextSignList, or rebuilds it through initSignList,
 * then feeds the day list to signAdapter. RxBus "refresh" events drive later updates, and balance
 * updates go through the handler, whose message 3 re-reads the cached coin count.
 */
package com.my.ggjmly.ui.usercenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ggjmly.R;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.hub.core.CoinManager;
import com.my.ggjmly.common.Analytics.AppContextHolder;
import com.my.ggjmly.pay.wechat.ActionReporter;
import com.my.ggjmly.base.task.ProgressDialogUtils;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.ScreenUtils;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.bl.bizinterface.model.SignInfos;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.dialog.ConfirmDialog;
import com.my.ggjmly.dialog.DialogCallback;
import com.my.ggjmly.dialog.DialogUtils;
import com.my.ggjmly.dialog.SignGuideDialog;
import com.my.ggjmly.ui.adapter.SignAdapter;
import com.my.ggjmly.ui.main.BaseActivity;
import com.my.widget.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.my.ggjmly.common.permission.FileNameUtils;
import common.common.config.Prefs;
import toolkit.core.util.text.StringUtils;
import com.google.gson.Gson;

public class TaskCenterActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout headLayout;

    private TextView coinsNumText;
    private TextView daysText;
    GridView signGrid;
    SignAdapter signAdapter;
    private TextView tipText;
    private ProgressWheel progressWheel;
    /**
     * Message 3 copies CoinManager's current balance into the coin text, and message 4 shows
     * msg.obj as a long toast. Callbacks and delayed posts use these codes instead of touching the
     * views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    TaskCenterActivity.this.coinsNumText.setText(CoinManager.getInstance(TaskCenterActivity.this).getCoins() + "");
                    return;
                case 4:
                    Toast.makeText(TaskCenterActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * signFile is the handle loadSignState deletes when the stored data is invalid or the streak
     * has lapsed. signFilePath is the JSON file that every sign method reads and overwrites in
     * full.
     */
    File signFile;
    /**
     * maxCoin is the cap on coins for any single sign-in day, read once in onCreate before any
     * sign list is built.
     */
    int maxCoin;
    Gson jsonHelper;
    String signFilePath;
    RelativeLayout inviteLayout;
    /**
     * When the user is not logged in, a tip dialog appears once the window attaches. Cancelling
     * posts message 4 with a toast text, and confirming opens the login screen.
     */
    @Override
    public void onAttachedToWindow() {
        if (!UserSession.getInstance(this).isLogin()) {
            DialogUtils.showTip(this, new DialogCallback.Listener() {
                @Override
                public void onCancel() {
                    Message message = handler.obtainMessage(4);
                    message.obj = "没有登陆, 无法赚取金币";
                    message.sendToTarget();
                }

                @Override
                public void onConfirm() {
                    AppUtil.openLogin(TaskCenterActivity.this);
                }
            }, "请先登陆后再做任务!");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                return;
            case R.id.earn_coin_wx:
                HelpActivity.start(this, getString(R.string.earn_coin), AppContextHolder.getInstance(this).getEarnUrl());
                return;
            // A logged-in user gets the invite page with their userId appended as a query
            // parameter. Otherwise a confirm dialog offers login, and its cancel does nothing.
            case R.id.m_invite_rl:
                if (UserSession.getInstance(this).isLogin()) {
                    UserSession.getInstance(this);
                    HelpActivity.start(this, "产品推荐官", "http://www.invite-site.example/invite/index.html?osid=android&userid="+UserSession.userId);
                    return;
                }
                ConfirmDialog confirmDialog = new ConfirmDialog(this, "", "您还未登录，请先去登录!", "登录", "取消");
                confirmDialog.setListener(new DialogCallback.Listener() {
                    @Override
                    public void onConfirm() {
                        AppUtil.openLogin(TaskCenterActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmDialog.show();
                return;
            case R.id.next:
                startActivity(new Intent(this, RewardVideoAdsHelpActivity.class));
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_center);
        RxBus.get().register(this);
        this.headLayout = (RelativeLayout) findViewById(R.id.head);
        ((TextView) findViewById(R.id.title)).setText(R.string.earn_coin);
        findViewById(R.id.help).setVisibility(View.GONE);
        this.daysText = (TextView) findViewById(R.id.m_days_tv);
        this.signGrid = (GridView) findViewById(R.id.m_sign_gv);
        this.tipText = (TextView) findViewById(R.id.m_tip_tv);
        TextView nextTextView = (TextView) findViewById(R.id.next);
        nextTextView.setVisibility(View.VISIBLE);
        nextTextView.setText("");
        nextTextView.setOnClickListener(this);
        this.coinsNumText = (TextView) findViewById(R.id.coins_num);
        this.coinsNumText.setText(CoinManager.getInstance(this).getCoins() + "");
        CoinManager.getInstance(this).refresh(() -> handler.sendEmptyMessage(3));
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        this.headLayout.setBackgroundResource(R.color.transparent);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.earn_coin_wx).setOnClickListener(this);
        this.progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        this.progressWheel.setBarWidth(ScreenUtils.dp(1.5f));
        this.inviteLayout = (RelativeLayout) findViewById(R.id.m_invite_rl);
        this.inviteLayout.setOnClickListener(this);
        // The path is set before the permission check, so onRefresh and loadSignState have a path
        // even when the permission block below is skipped.
        this.signFilePath = AnchorJsonParser.getSignDir() + "sign.data";
        if (!AppContextHolder.getInstance(this).isInviteOpen()) {
            this.inviteLayout.setVisibility(View.GONE);
        }
        this.signAdapter = new SignAdapter(this);
        this.signGrid.setAdapter(this.signAdapter);
        this.jsonHelper = new Gson();
        this.maxCoin = AppContextHolder.getInstance(this).getMaxCoin();
        // Sign data lives in external storage, so without this permission the grid stays empty and
        // no sign file is touched.
        if (AppUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            this.signFilePath = AnchorJsonParser.getSignDir() + "sign.data";
            File checkSignDir = new File(AnchorJsonParser.getSignDir());
            if (!checkSignDir.exists()) {
                checkSignDir.mkdirs();
            }
            // A logged-in user gets the stored sign state, and the return skips the placeholder
            // grid below.
            if (UserSession.getInstance(this).isLogin()) {
                loadSignState();//已登录时加载签到信息
                return;
            }
            // A logged-out user sees seven placeholder days, each worth 1 coin with status "0".
            // Only the list reaches the adapter; initSignInfos is never written to the file.
            SignInfos initSignInfos = new SignInfos();
            List<SignInfos> list = new ArrayList<>();
            FileNameUtils.toDayNumber(AppUtil.formatTime(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd"));
            int count=0;
            while(count<7) {
                count++;
                SignInfos signBean = new SignInfos();
                signBean.id = count + "";
                signBean.status = "0";
                signBean.coin = "1";
                list.add(signBean);
            }
            initSignInfos.signNum = "0";
            initSignInfos.signTime = "0";
            initSignInfos.signCoin = "0";
            initSignInfos.list = list;
            this.signAdapter.setList(list);
            this.signAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps the delayed message 3 from onRefresh from touching the
        // coin text after the activity is destroyed.
        this.handler.removeCallbacksAndMessages(null);
        RxBus.get().unregister(this);
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        String refreshType = event.action;
        // The balance is refreshed with a callback, and a second message 3 after 1000 ms re-reads
        // it regardless.
        if (refreshType.equals("coin")) {
            CoinManager.getInstance(this).refresh(() -> handler.sendEmptyMessage(3));
            this.handler.sendEmptyMessageDelayed(3, 1000);
        } else if (refreshType.equals("sign_success")) {
            SignInfos signBean = this.jsonHelper.fromJson(AppUtil.readText(this.signFilePath, ""), SignInfos.class);
            this.daysText.setText(signBean.signNum);
            this.signAdapter = new SignAdapter(this);
            this.signAdapter.setList(signBean.list);
            this.signGrid.setAdapter(this.signAdapter);
            claimSignReward(signBean.signCoin);
        } else if (refreshType.equals("userinfo")) {
            if (UserSession.getInstance(this).isLogin ()) {
                loadSignState();
            }
        }
    }

    /**
     * Rebuilds the grid from the sign file. signTime is stored as epoch seconds and compared with
     * now in seconds. Under 86400 seconds (one day) the stored list is kept. From one to two days
     * (86400 to 172800 seconds) the guide dialog is offered. Past two days the file is deleted and
     * a fresh round is built.
     */
    private void loadSignState() {
        if (AppUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            int totalCoin = 0;
            int count=0;
            while (count < 7) {
                count++;
                //第几天签到得几个金币，不超过最大金币数
                totalCoin += count <= this.maxCoin ? count : this.maxCoin;
            }
            this.tipText.setText("连续签到满7天，可领取" + totalCoin + "金币");
            int dayNumber = FileNameUtils.toDayNumber(AppUtil.formatTime(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd"));
            if (StringUtils.isEmpty(this.signFilePath)) {
                this.signFilePath = AnchorJsonParser.getSignDir() + "sign.data";
            }
            this.signFile = new File(this.signFilePath);
            if (this.signFile.exists()) {
                String readText = AppUtil.readText(this.signFilePath, "");
                SignInfos signBean = this.jsonHelper.fromJson(readText, SignInfos.class);
                // A missing object or an empty signTime counts as unreadable data, so the file is
                // replaced by a fresh round.
                if (signBean == null || StringUtils.isEmpty(signBean.signTime)) {///数据无效时重建
                    this.signFile.delete();///删除签到文件
                    initSignList(dayNumber);
                } else {
                    if (StringUtils.isEmpty(signBean.signReset)) {
                        signBean.signReset = "2";
                    }
                    // signTime must hold digits, or Long.parseLong throws NumberFormatException.
                    long currentTimeMillis = Long.parseLong(signBean.signTime);
                    if (dayNumber == 0) {
                        if ((System.currentTimeMillis() / 1000) - currentTimeMillis < 86400) {  ///未过1天
                            this.signAdapter.setList(signBean.list);//签到内容
                            this.signAdapter.notifyDataSetChanged();///刷新适配器
                        } else if (signBean.signReset.equals("2")) {
                            buildNextSignList(signBean.list.get(6), signBean.signNum, signBean.signTime);
                        } else {
                            this.signAdapter.setList(signBean.list);//签到内容
                            this.signAdapter.notifyDataSetChanged();///刷新适配器
                        }
                    } else {
                        signBean.signReset = "2";
                        String json = this.jsonHelper.toJson(signBean);
                        FileUtils.writeFile(this.signFilePath, json, false);
                        this.signAdapter.setList(signBean.list);//签到内容
                        this.signAdapter.notifyDataSetChanged();///刷新适配器
                    }
                    this.daysText.setText(signBean.signNum);//设置签到天数
                    if (172800 > (System.currentTimeMillis() / 1000) - currentTimeMillis && (System.currentTimeMillis() / 1000) - currentTimeMillis > 86400) {
                        showSignGuideDialog();
                    }
                    // This check runs after the adapter was filled above, so a lapsed streak
                    // overwrites both the file and the grid with a new round.
                    if ((System.currentTimeMillis() / 1000) - currentTimeMillis > 172800) {
                        this.signFile.delete();///删除签到文件
                        initSignList(dayNumber);
                    }
                }
            } else {
                initSignList(dayNumber);///初始化签到数据
            }
        }
    }
    /**
     * maxDays is the dayNumber from loadSignState. Days up to maxDays pay 1 coin, and later days
     * pay min(count - maxDays, maxCoin). For example, with maxDays 2 and maxCoin 5, the days pay
     * 1,1,1,2,3,4,5. The zeroed round is written to the file, shown, and followed by the guide
     * dialog.
     */
    private void initSignList(int maxDays) {
        SignInfos initSignInfos = new SignInfos();
        List<SignInfos> list = new ArrayList<>();
        int count=0;
        while(count<7) {
            count++;
            SignInfos signBean = new SignInfos();
            signBean.id =count + "";
            if (count <= maxDays) {
                signBean.coin = "1";
            } else {
                signBean.coin = ((count - maxDays <= this.maxCoin) ? count - maxDays : this.maxCoin) + "";
            }
            signBean.status = "0";
            list.add(signBean);
        }
        initSignInfos.signNum = "0";///连续天数
        initSignInfos.signTime = "0";///上次签到日期
        initSignInfos.signCoin = "0";///连续签到获得金币
        initSignInfos.signReset = "2";
        initSignInfos.list = list;///签到内容
        String json = this.jsonHelper.toJson(initSignInfos);
        FileUtils.writeFile(this.signFilePath, json, false);///写入数据
        this.signAdapter.setList(initSignInfos.list);//签到内容
        this.signAdapter.notifyDataSetChanged();///刷新适配器
        showSignGuideDialog();
    }
    private void showSignGuideDialog() {
        // The guide shows only while the "SignStatus" preference is false, and a missing key
        // counts as false.
        if (!(Boolean) Prefs.get(this, "SignStatus", Boolean.FALSE)) {
            SignGuideDialog signGuideDialog = new SignGuideDialog(this);
            signGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            signGuideDialog.show();
        }
    }
    //根据上一轮最后一天的金币生成新一轮签到列表
    private void buildNextSignList(SignInfos signBean, String signDays, String signTime) {
        // A new round is built only when the old round's seventh day has status "1"; otherwise
        // neither file nor grid changes. Coins continue from that day's coin, plus one per day,
        // capped at maxCoin. For example, last coin 3 with maxCoin 5 gives 4,5,5,5,5,5,5. signNum
        // and signTime carry over, and signCoin resets to "0".
        if (signBean.status.equals("1")) {
            int intLastCoin = Integer.parseInt(signBean.coin);
            SignInfos initSignInfos = new SignInfos();
            List<SignInfos> list = new ArrayList<>();
            int count=0;
            while(count<7) {
                SignInfos dayBean = new SignInfos();
                count++;
                dayBean.id = count + "";
                intLastCoin++;
                if (intLastCoin > this.maxCoin) {
                    intLastCoin = this.maxCoin;
                }
                dayBean.coin = intLastCoin + "";
                dayBean.status = "2";
                list.add(dayBean);
            }
            initSignInfos.signNum = signDays;
            initSignInfos.signTime = signTime;
            initSignInfos.signCoin = "0";
            initSignInfos.signReset = "1";
            initSignInfos.list = list;

            String json = this.jsonHelper.toJson(initSignInfos);
            FileUtils.writeFile(this.signFilePath, json, false);///写入数据
            ///刷新适配器
            this.signAdapter.setList(initSignInfos.list);
            this.signAdapter.notifyDataSetChanged();
        }
    }

    private void claimSignReward(String coin) {
        // ProgressDialogUtils receives the coin amount with the label "每日签到". On success it
        // reports the action and posts a "coin" refresh, which returns through onRefresh to update
        // the balance text.
        new ProgressDialogUtils(this).execute(new ProgressDialogUtils.Callback() {
            @Override
            public void onSuccess(String message) {
                ActionReporter.getInstance(TaskCenterActivity.this).report("", null);
                RxBus.get().post("refresh", new RefreshEvent("coin"));
            }

            @Override
            public void onFailed(String message) {
            }
        }, Integer.parseInt(coin), "每日签到");
    }
}
