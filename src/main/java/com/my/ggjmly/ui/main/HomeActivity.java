/*
 * Runs the app's main screen: a four-page ViewPager under a custom bottom tab bar, plus startup
 * work and prompts. onCreate wires the tabs and pages, logs a paid-user event for logged-in users,
 * prepares storage-dependent data through initSdcard and runs a once-a-day sign check. Tab taps,
 * swipes, new intents and "home_index" bus events all end in a page switch plus selectTab, which
 * keeps the bar matched to the page. Background results and the delayed login follow-up reach the
 * UI through messageHandler, whose queue is cleared in onDestroy together with the RxBus
 * unregistration that pairs with registration in onCreate.
 */
package com.my.ggjmly.ui.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ggjmly.AppConfig;
import com.my.ggjmly.MyApplication;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.InviteInfo;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.bl.tts.AnchorManager;
import com.my.ggjmly.bl.tts.RealAnchorManager;
import com.my.ggjmly.bl.tts.SamplesManager;
import com.my.ggjmly.bl.tts.SynthesizerManage;
import com.my.ggjmly.common.callback.ActionCallback;
import com.my.ggjmly.common.Analytics.EventLogger;
import com.my.ggjmly.common.config.Util;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.music.data.MusicManager;
import com.my.ggjmly.network.config.AnalyticsHelper;
import com.my.ggjmly.hub.core.CoinManager;
import com.my.ggjmly.network.user.VipManager;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.common.permission.PermissionRequester;
import com.my.ggjmly.common.stats.StatsReporter;
import com.my.ggjmly.share.user.CoinTaskClient;
import com.my.ggjmly.common.user.SignChecker;
import com.my.ggjmly.dialog.DialogCallback;
import com.my.ggjmly.dialog.DialogUtils;
import com.my.ggjmly.dialog.InviteDialog;
import com.my.ggjmly.dialog.JoinVipDialog;
import com.my.ggjmly.dialog.MessageDialog;
import com.my.ggjmly.ui.adapter.HomePagerAdapter;
import com.my.ggjmly.ui.fragment.HomeAnchorFragment;
import com.my.ggjmly.ui.fragment.RealAnchorFragment;
import com.my.ggjmly.ui.fragment.MyWorksFragment;
import com.my.ggjmly.ui.fragment.UserCenterFragment;
import com.my.ggjmly.ui.tts.TTSActivity;
import com.my.ggjmly.upgrade.dialog.VersionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import common.common.config.Prefs;
import com.google.gson.Gson;

public class HomeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    ImageView homeIcon, workIcon, realIcon, mineIcon;
    TextView homeText, workText, realText, mineText;
    ViewPager viewPager;
    ArrayList<Fragment> fragments;
    boolean resumed;
    /**
     * Created only in onResume, after storage permission is found granted following a stored
     * refusal.
     */
    VersionDialog versionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registration lets onRefresh receive "refresh" tagged events; it must be undone in
        // onDestroy or the bus keeps a reference to this activity.
        RxBus.get().register(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.m_home_ll).setOnClickListener(this);
        homeIcon = findViewById(R.id.m_home_iv);
        homeText = findViewById(R.id.m_home_tv);
        findViewById(R.id.m_work_ll).setOnClickListener(this);
        workIcon = findViewById(R.id.m_work_iv);
        workText = findViewById(R.id.m_work_tv);
        findViewById(R.id.m_real_ll).setOnClickListener(this);
        realIcon = findViewById(R.id.m_real_iv);
        realText = findViewById(R.id.m_real_tv);
        findViewById(R.id.m_mine_ll).setOnClickListener(this);
        mineIcon = findViewById(R.id.m_mine_iv);
        mineText = findViewById(R.id.m_mine_tv);
        viewPager = findViewById(R.id.viewpager);
        // The order of this list fixes the indexes 0 to 3 that selectTab, the tab clicks, the
        // "index" intent extra and the event position all rely on.
        fragments = new ArrayList<>();
        fragments.add(new HomeAnchorFragment());
        fragments.add(new MyWorksFragment());
        fragments.add(new RealAnchorFragment());
        fragments.add(new UserCenterFragment());
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // With exactly four pages, a limit of 4 keeps every fragment alive once created, so
        // switching tabs never rebuilds a page.
        viewPager.setOffscreenPageLimit(4);
        //打点记录
        if (UserSession.getInstance(this).isLogin()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("appid", "ggjmly");
            UserSession.getInstance(this);
            // userId is read as a static field of UserSession rather than from the returned
            // instance.
            params.put("userId", UserSession.userId);
            // VIP state is sent as the string "1" or "0", and the coin count as its decimal text.
            if (VipManager.getInstance().isVip()) {
                params.put("isVip", "1");
            } else {
                params.put("isVip", "0");
            }
            params.put("coins", "" + CoinManager.getInstance(this).getCoins());
            EventLogger.log(this, "Pay_user" , params);
        }
        // Does nothing without the all-files storage permission; the "init_sdcard" event lets it
        // run again once permission exists.
        initSdcard();
        if(!MyApplication.isInitialized) {
            MyApplication.isInitialized = true;
        }
        String signDate = AppPrefs.getInstance().getToday();
        // Epoch milliseconds become seconds, then a yyyy-MM-dd string, the same form checkSign
        // stores, so plain string equality detects a new day.
        String today = AppUtil.formatTime("" + System.currentTimeMillis() / 1000, "yyyy-MM-dd");
        if (!today.equals(signDate)) {
            // The daily flags are reset before the check so a new day starts unsigned even if the
            // check fails.
            Prefs.put(HomeActivity.this, "SignStatus", false);
            Prefs.put(HomeActivity.this, "ShowCoupou", false);
            // checkSign saves the date only on success, so a failed check is retried on the next
            // onCreate of the same day.
            checkSign(today);
        }
        // Both branches clear "isShowYZS"; they differ only in creating SynthesizerManage, which
        // happens when needShowYzs holds and the type is 1.
        if (Util.getInstance(this).needShowYzs()) {
            Prefs.put(this, "isShowYZS", false);
            if (Util.getInstance(this).getYzsType() == 1) {
                SynthesizerManage.instance(this);
            }
        } else {
            Prefs.put(this, "isShowYZS", false);
        }
    }

    private void initSdcard() {
        if (AppUtil.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            AppUtil.initAppDirs();
            // Bundled raw audio is copied out to the root path so later code can use it as
            // ordinary files.
            FileUtils.copyRawFile(this, R.raw.diamond, "diamond.wav", AnchorJsonParser.getRootPath());
            FileUtils.copyRawFile(this, R.raw.samplebgm, "samplebgm.mp3", AnchorJsonParser.getRootPath());
            AnalyticsHelper.getInstance(this).initData();
            AppConfig.getDefault().init();
            VipManager.getInstance().onRefresh("");
            MusicManager.getInstance(this).onRefresh("");
            SamplesManager.instance().onRefresh("record");
            SamplesManager.instance().onRefresh("text");
            AnchorManager.instance();
            RealAnchorManager.instance().loadData();
            // Both the plain and the dot-prefixed delay folders under the root path are deleted
            // when present.
            String delayPath = AnchorJsonParser.getRootPath()+ "delay/";
            String delayHidePath = AnchorJsonParser.getRootPath()+ ".delay/";
            File file = new File(delayPath);
            File fileHidDelay = new File(delayHidePath);
            if(file.exists()){
                FileUtils.delete(delayPath);
            }
            if(fileHidDelay.exists()){
                FileUtils.delete(delayHidePath);
            }
            // The report result is forwarded unchanged: code becomes message.what and the text
            // becomes obj, so codes 1 to 4 open the matching VIP or SVIP expiry dialog with that
            // text as the date. Posting through messageHandler builds the dialog on the main
            // thread whichever thread calls onResult.
            StatsReporter.getInstance(this).report("", new StatsReporter.ResultListener() {
                @Override
                public void onResult(int code, String message) {
                    Message msg = new Message();
                    msg.what = code;
                    msg.obj = message;
                    messageHandler.sendMessage(msg);

                }
            });
            RealAnchorManager.instance();
            AppUtil.setDefaultSpeed(60.f);
        }
    }

    private void loadInviter() {
        new CoinTaskClient(this).queryWallet(new CoinTaskClient.Listener() {
            @Override
            public void onSuccess(String data) {
                // The response is parsed as one InviteInfo object and only its invitor list is
                // kept; a null list posts nothing, while an empty list is still posted as what 5.
                List<InviteInfo> inviters = new Gson().fromJson(data, InviteInfo.class).invitor;
                if (inviters != null) {
                    Message message = new Message();
                    message.obj = inviters;
                    message.what = 5;
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    /**
     * Each of the four tabs is highlighted only when index equals its position; any index outside
     * 0 to 3 leaves every tab grey.
     */
    private void selectTab(int index) {
        homeText.setTextColor(getResources().getColor(index == 0 ? R.color.theme_color : R.color.txt_gray));
        homeIcon.setImageResource(index == 0 ? R.mipmap.tabbar_list_selected : R.mipmap.tabbar_list);
        workText.setTextColor(getResources().getColor(index == 1 ? R.color.theme_color : R.color.txt_gray));
        workIcon.setImageResource(index == 1 ? R.mipmap.icon_work_checked : R.mipmap.icon_work_unchecked);
        realText.setTextColor(getResources().getColor(index == 2 ? R.color.theme_color : R.color.txt_gray));
        realIcon.setImageResource(index == 2 ? R.mipmap.icon_real_checked : R.mipmap.icon_real_unchecked);
        mineText.setTextColor(getResources().getColor(index == 3 ? R.color.theme_color : R.color.txt_gray));
        mineIcon.setImageResource(index == 3 ? R.mipmap.tabbar_user_selected : R.mipmap.tabbar_user);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add: {
                // Without permission the editor is never opened: the click either starts the
                // request flow or shows a tip, then returns.
                if (!AppUtil.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    // The "refuse_sdcard" flag marks an earlier refusal; until it is cleared, the
                    // request flow is skipped.
                    if (!(boolean) Prefs.get(HomeActivity.this, "refuse_sdcard", false)) {
                        AppUtil.requestStoragePermission(this, new ActionCallback() {
                            @Override
                            public void onAction() {
                                // The explanation step runs first; the system request receives the
                                // flag key, and its callback opens the app settings screen.
                                PermissionRequester.request(HomeActivity.this, Manifest.permission.MANAGE_EXTERNAL_STORAGE, "refuse_sdcard", new ActionCallback() {
                                    @Override
                                    public void onAction() {
                                        AppUtil.openSettings(HomeActivity.this);
                                    }
                                });
                            }
                        });
                    } else {
                        // After a stored refusal only a tip is shown; the flag is cleared in
                        // onResume once permission shows up.
                        AppUtil.showPermissionTip(HomeActivity.this, "读取手机存储权限");
                    }
                    return;
                }
                // Holding the permission clears any stale refusal before the editor opens.
                Prefs.put(HomeActivity.this, "refuse_sdcard", false);
                startActivity(new Intent(this, TTSActivity.class));
            }
            break;
            case R.id.m_home_ll: {
                viewPager.setCurrentItem(0, false);
                selectTab(0);
            }
            break;
            case R.id.m_work_ll: {
                viewPager.setCurrentItem(1, false);
                selectTab(1);
            }
            break;
            case R.id.m_real_ll: {
                // Status 1 shows a warning with the stop date, but the tab still switches.
                if (Util.getInstance(HomeActivity.this).getStatus() == 1) {
                    DialogUtils.showWarning(HomeActivity.this, Util.getInstance(HomeActivity.this).getStopDate() + "期间,真人配音停止接单");
                }
                viewPager.setCurrentItem(2, false);
                selectTab(2);
            }
            break;
            case R.id.m_mine_ll: {
                viewPager.setCurrentItem(3, false);
                selectTab(3);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // Drops pending dialog messages and the delayed login Runnable so nothing touches the UI
        // after destruction.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra gives 0, the home tab.
        int index = intent.getIntExtra("index", 0);
        viewPager.setCurrentItem(index, false);
        selectTab(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the bar in step with swipes, which bypass onClick.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {
            @Tag("refresh")
    })
    public void onRefresh(RefreshEvent event) {
        String type = event.action;
        // event.action must not be null, since equals is called on it.
        if (type.equals("login")) {
            // The follow-up runs 3000 ms later on messageHandler, so onDestroy cancels it if the
            // activity goes away first.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The join-VIP dialog appears for any stored VIP status other than "1".
                    if (!AppPrefs.getInstance().getVipStatus().equals("1")) {
                        JoinVipDialog joinVipDialog = new JoinVipDialog(HomeActivity.this);
                        joinVipDialog.show();
                    }
                    if (UserSession.getInstance(HomeActivity.this).isNewUser) {
                        loadInviter();
                        // A marker file at the external storage root records that a new-user login
                        // already happened on this device: if present, "first_export" becomes
                        // false; if absent, the file is written and the flag becomes true.
                        String path = Environment.getExternalStorageDirectory() + "/ggjmly_user.txt";
                        File file = new File(path);
                        if (file.exists()) {
                            Prefs.put(HomeActivity.this, "first_export", false);
                        } else {
                            FileUtils.writeFile(path, "111111", false);
                            Prefs.put(HomeActivity.this, "first_export", true);
                        }
                    }
                }
            }, 3000);
        } else if (type.equals("home_index")) {
            // The event's position is used directly as the page index.
            int index = event.position;
            viewPager.setCurrentItem(index, false);
            selectTab(index);
        } else if (type.equals("init_sdcard")) {
            // Lets other code rerun the storage setup, which only proceeds once permission is
            // held.
            initSdcard();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
        }
        // Calls the visible page's onResume directly so it can refresh each time the activity
        // returns; the size check guards the index.
        int index = viewPager.getCurrentItem();
        if(index < fragments.size()){
            fragments.get(index).onResume();
        }
        if ((boolean) Prefs.get(HomeActivity.this, "refuse_sdcard", false) && AppUtil.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            // Granted in the settings since the refusal: the refusal is forgotten, so this runs once.
            Prefs.put(HomeActivity.this, "refuse_sdcard", false);
            versionDialog = new VersionDialog(this);
            // For an invalid version a tip is shown whose confirm ends the process; the version
            // dialog is shown either way.
            if (!versionDialog.isValid()) {
                DialogUtils.showTip(this, new DialogCallback.Listener() {
                    @Override
                    public void onConfirm() {
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, getString(R.string.invalid_version));
            }
            versionDialog.show();
        }
    }

    // 1/2: VIP/SVIP即将过期, 3/4: VIP/SVIP已经过期, 5: 邀请人列表
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // Cases 1 to 4 expect the date text in obj and 5 expects the inviter list; any other
            // code does nothing.
            switch (message.what) {
                case 1:
                    String vipExpireDate = (String) message.obj;
                    MessageDialog vipExpireDialog = new MessageDialog(HomeActivity.this);
                    vipExpireDialog.setData("VIP权益即将过期", "您的VIP会员到期时间为" + vipExpireDate + ", 为了您可以正常使用VIP会员特权，请及时充值！", 0);
                    // Showing a dialog on a finishing activity can fail, so it is skipped then;
                    // the dialog object is still built.
                    if (!HomeActivity.this.isFinishing()) {
                        vipExpireDialog.show();
                    }
                    break;
                case 2:
                    String svipExpireDate = (String) message.obj;
                    MessageDialog svipExpireDialog = new MessageDialog(HomeActivity.this);
                    svipExpireDialog.setData("SVIP权益即将过期", "您的SVIP会员到期时间为" + svipExpireDate + ", 为了您可以正常使用SVIP会员特权，请及时充值！", 1);
                    if (!HomeActivity.this.isFinishing()) {
                        svipExpireDialog.show();
                    }
                    break;
                case 3:
                    String vipExpireDateEnd = (String) message.obj;
                    MessageDialog vipExpireDialogEnd = new MessageDialog(HomeActivity.this);
                    vipExpireDialogEnd.setData("VIP权益已经过期", "您的VIP会员特权已失效，失效时间为" + vipExpireDateEnd + ",请及时充值！", 0);
                    if (!HomeActivity.this.isFinishing()) {
                        vipExpireDialogEnd.show();
                    }
                    break;
                case 4:
                    String svipExpireDateEnd = (String) message.obj;
                    MessageDialog svipExpireDialogEnd = new MessageDialog(HomeActivity.this);
                    svipExpireDialogEnd.setData("SVIP权益已经过期", "您的SVIP会员特权已失效，失效时间为" + svipExpireDateEnd + ",请及时充值！", 1);
                    if (!HomeActivity.this.isFinishing()) {
                        svipExpireDialogEnd.show();
                    }
                    break;
                case 5:
                    List<InviteInfo> inviteInfos = (List<InviteInfo>) message.obj;
                    InviteDialog inviteDialog = new InviteDialog(HomeActivity.this);
                    inviteDialog.setList(inviteInfos);
                    if (!HomeActivity.this.isFinishing()) {
                        inviteDialog.show();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    /**
     * The date argument is the formatted day from onCreate; storing it only on success means the
     * next onCreate that day skips the check.
     */
    private void checkSign(String date) {
        SignChecker signChecker = new SignChecker(this);
        signChecker.check(new SignChecker.Callback() {
            @Override
            public void onSuccess(String data) {
                AppPrefs.getInstance().setToday(date);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }
}
