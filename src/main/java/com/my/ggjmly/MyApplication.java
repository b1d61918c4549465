/*
 * Application subclass that sets up app-wide state. onCreate resets the permission-agreement flag
 * after a version change, then initialises the user manager and the native crypto helper. initApp,
 * which must be called separately and after onCreate, sets up logging, storage, Umeng analytics
 * and sharing, registers this object for activity lifecycle callbacks, and requests the OAID,
 * which is recorded through CollectKeys and becomes deviceId. The lifecycle callbacks keep
 * ActivityStackManager in step with live activities and count started activities, so a background
 * timer can set a timeout flag. restartApp finishes the tracked activities, launches the splash
 * screen and kills the process.
 */
package com.my.ggjmly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.ggjmly.bl.bizinterface.model.PersonalInfo;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.common.user.UserManager;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.ToastUtils;
import com.my.ggjmly.common.Analytics.AppContextHolder;
import com.my.ggjmly.ui.main.SplashActivity;
import com.my.ggjmly.ui.peisonal.CollectKeys;
import com.orhanobut.hawk.Hawk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.socialize.PlatformConfig;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import common.common.config.Prefs;
import lib.base.configstore.ContextProvider;
import toolkit.core.util.text.StringUtils;
import com.my.ggjmly.common.utils.log.LogUtils;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks{
    public static boolean isInitialized = false;
    /**
     * Null until the OAID callback in initApp delivers a non-empty value.
     */
    public static String deviceId;
    private boolean needRestart = false;
    /**
     * Cancelled and set to null whenever an activity starts, and rebuilt when the started count
     * drops to zero.
     */
    private Timer timer = new Timer();
    private static MyApplication instance=null;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; zero means no activity of this
     * app is started.
     */
    private int activeActivityCount = 0;
    /**
     * Set to true by BackgroundTimerTask; this class never sets it back to false.
     */
    private boolean backgroundTimeout;
    CryptographicUtils cryptoUtils;
    private static String oaid=null;
    public MyApplication(){
        // Stores the framework-created object so getInstance can return it.
        instance=MyApplication.this;
    }
    public static String getOaidDeviceId(){
        return deviceId;
    }


    public static MyApplication getInstance(){
        if(instance==null)
        {
            instance=new MyApplication();
        }

        return instance;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate so that classes in secondary dex files can load on platforms
        // without built-in multidex support.
        MultiDex.install(this);
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Together with onActivityDestroyed, this keeps the manager's stack matching the created
        // activities.
        ActivityStackManager.getInstance().pushActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStackManager.getInstance().removeActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A started activity means the app is in the foreground again, so any pending background
        // countdown is cancelled. A cancelled Timer cannot be reused, which is why it is set to
        // null and rebuilt later.
        activeActivityCount++;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        String activityName = activity.getClass().getSimpleName();
        if (activityName.equals(SplashActivity.class.getSimpleName())) {
        }
        // A restart request from setNeedRestart(true) is handled at the next activity start by
        // resetting the context holder. The flag is then cleared so the reset happens once.
        if (needRestart) {
            AppContextHolder.getInstance(getApplicationContext()).reset();
            needRestart = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: A starts (1), B starts on top (2), A stops (1); pressing Home stops B (0),
        // which starts the countdown below.
        activeActivityCount--;
        //表示程序在后台
        if (activeActivityCount==0) {
            //启动倒计时器
            if (timer == null) {
                timer = new Timer();
            }
            // The delay comes from AppContextHolder. Once it elapses, BackgroundTimerTask sets
            // backgroundTimeout.
            timer.schedule(new BackgroundTimerTask(), AppContextHolder.getInstance(this).getDelay());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        com.hjq.toast.ToastUtils.init(this);
        // When the stored version is older than the latest one, the stored agreement is reset to
        // false, so the user must agree again after an update. With nothing stored, the default 0
        // is compared.
        if((int) Prefs.get(this,"version",0)<AppUtil.getLatestVersion()){
            AppConfig.agreePermission=false;
            Prefs.put(this,"agree_permission",Boolean.FALSE);
        }
        AppConfig.channel=AppUtil.getChannel();
        // Replaces the value assigned above with the stored one, which is false after the reset
        // branch.
        AppConfig.agreePermission= (Boolean) Prefs.get(this,"agree_permission",Boolean.FALSE);
        UserManager.INSTANCE.init(this);
        // Must exist before the OAID callback in initApp calls setDeviceId, so onCreate has to run
        // before initApp.
        cryptoUtils = new CryptographicUtils();
        String guid="";
        // UserSession is initialised and its storage path used as guid only with all-files access;
        // otherwise guid stays empty.
        if(AppUtil.hasPermission(this,"android.permission.MANAGE_EXTERNAL_STORAGE")){
            UserSession.init(this);
            guid = UserSession.storagePath;
        }
        cryptoUtils.initAppinfo("1","baidu","1",guid,this);
    }
    /**
     * 应用程序需要重启
     * @param isNeed bool
     */
    public void setNeedRestart(boolean isNeed) { this.needRestart = isNeed; }

    /**
     * Not called from onCreate. Until it runs, lifecycle callbacks are not registered, so neither
     * the activity stack nor the started count is tracked.
     */
    public void initApp(){

        LogUtils.setEnabled(false, "KLog");

        // Hawk 2's defaults: its own private preferences file, no logging.
        Hawk.init(this).build();


        ContextProvider.getInstance().init(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        AppUtil.initAppDirs();
        registerActivityLifecycleCallbacks(this);
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", AppUtil.getChannel());
        initShareSdk();
        // The callback appends a timestamped record of the OAID to the list stored under
        // SECURITY_KEY_2. For a non-empty value it then sets deviceId and passes it to the crypto
        // helper.
        UMConfigure.getOaid(instance, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String s) {
                oaid=s;
                List<PersonalInfo> list=CollectKeys.getInstance().getList(CollectKeys.SECURITY_KEY_2);
                PersonalInfo info=new PersonalInfo();
                // time is formatted from seconds, while timestamp below keeps milliseconds.
                info.time=AppUtil.formatTime(""+System.currentTimeMillis()/1000,"yyyy年MM月dd日  HH:mm:ss");
                info.content=oaid;
                info.timestamp=""+System.currentTimeMillis();
                list.add(info);
                // The record is saved even when the OAID is empty or null.
                CollectKeys.getInstance().save(CollectKeys.SECURITY_KEY_2,list);
                if(!StringUtils.isEmpty(oaid)){
                    // Values longer than 50 characters are shortened: a 64-character OAID goes
                    // through shorten, while a 36-character one is used as is.
                    if(oaid.length()>50){
                        deviceId= ToastUtils.shorten(oaid);
                    }else{
                        deviceId=oaid;
                    }
                    cryptoUtils.setDeviceId(deviceId);
                }
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from an application context. The
     * process is killed right after the start request, and System.exit follows as a second stop.
     * Exceptions are only printed.
     */
    public void restartApp() {
        try {
            ActivityStackManager.getInstance().finishAllActivities();
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    class BackgroundTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, not the main thread.
            backgroundTimeout = true;
        }
    }
    public boolean isForeground(){
        // Stays false until initApp registers the callbacks, because the count is only changed by
        // them.
        return activeActivityCount>0;
    }
    private void initShareSdk() {

        // The policy grant is submitted before UMConfigure.init below.
        UMConfigure.submitPolicyGrantResult(this.getApplicationContext(), true);
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", AppUtil.getChannel(), 1, "");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // File provider authority used when sharing files to WeChat; the same authority is used
        // for QQ below.
        PlatformConfig.setWXFileProvider("com.my.ggjmly.fileprovider");

        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.my.ggjmly.fileprovider");
    }
}
