/*
 * Settings screen for toggling clipboard auto-paste, clearing cached files or all app data,
 * logging out, and opening account unregistration. onCreate sets the layout first and then calls
 * initViews, which binds the views, routes clicks to onClick and syncs the clipboard switch with
 * AppPrefs. Both clearing actions run only when the user confirms in a dialog. Logout stops
 * playback through RxBus and PlayerService, then asks ActionReporter to log out. On success it
 * wipes the UserSession and AppPrefs login fields and posts a userinfo event on the same "refresh"
 * tag; onResume re-reads the login state to show or hide the logout and unregister controls.
 */
package com.my.ggjmly.ui.usercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.ggjmly.MyApplication;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.PlayerService;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.pay.wechat.ActionReporter;
import com.my.ggjmly.dialog.DialogCallback;
import com.my.ggjmly.dialog.DialogUtils;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.ui.main.BaseActivity;
import com.my.widget.CheckSwitchButton;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import com.my.ggjmly.common.permission.ToastUtils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reflects and edits the clipboard preference; it is disabled on Android 10 and later, so the
     * user cannot change it there.
     */
    private CheckSwitchButton clipboardSwitch;
    private TextView clipboardTitle;
    /**
     * Divider next to the unregister row; its visibility is set only once, in initViews, and
     * onResume does not touch it.
     */
    View clearLine;
    Button logoutButton;
    RelativeLayout clearCacheLayout;

    /**
     * Must run after setContentView, because every findViewById here expects the views from
     * activity_settings.
     */
    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);

        clipboardSwitch = findViewById(R.id.clipboard_btn);
        clipboardTitle = findViewById(R.id.clipboard_sw_title);
        clearLine = findViewById(R.id.m_clear_line);
        clearCacheLayout = findViewById(R.id.m_clear_rl);
        clearCacheLayout.setOnClickListener(this);
        logoutButton = findViewById(R.id.out_login);
        logoutButton.setOnClickListener(this);
        // Starts from the stored preference; the version check below may still force it to false.
        boolean clipBoardOpenFlag = AppPrefs.getInstance().isClipboardEnabled();

        // Clipboard auto-paste is turned off on Android 10 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Writes false back to AppPrefs, so other readers of the preference also see
            // auto-paste as off on these systems.
            AppPrefs.getInstance().setClipboardEnable(false);
            clipBoardOpenFlag = false;
            TextView tip = findViewById(R.id.tip);
            tip.setText("安卓手机最新系统，谷歌为了安全性考虑，关闭了自动粘贴功能，防止应用粘贴用户密码，自动粘贴功能没法再使用了！");
            clipboardSwitch.setEnabled(false);
            clipboardTitle.setTextColor(getColor(R.color.default_text_hint_color));
        }
        // The initial state is set before the listener is attached, so this call does not write
        // the preference a second time or re-run the title update.
        clipboardSwitch.setChecked(clipBoardOpenFlag);
        clipboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                clipboardSwitch.setChecked(isChecked);
                // Each user toggle is saved straight to AppPrefs, so the choice survives restarts
                // on systems older than Android 10.
                AppPrefs.getInstance().setClipboardEnable(isChecked);
                if (isChecked) {

                    clipboardTitle.setText(SettingsActivity.this.getText(R.string.clipboard_open));
                } else {
                    clipboardTitle.setText(SettingsActivity.this.getText(R.string.clipboard_closed));
                }
            }
        });
        // Sets the title once for the starting state; after this the listener keeps the title in
        // step with the switch.
        if (clipBoardOpenFlag) {
            clipboardTitle.setText(getText(R.string.clipboard_open));
        } else {
            clipboardTitle.setText(getText(R.string.clipboard_closed));
        }
        findViewById(R.id.del_catch_layout).setOnClickListener(this);
        findViewById(R.id.unregister_layout).setOnClickListener(this);
        // Shows the unregister row and its divider only for a logged-in session; onResume repeats
        // this check for the row and the logout button.
        if (UserSession.getInstance(this).isLogin()) {
            findViewById(R.id.unregister).setVisibility(View.VISIBLE);
            clearLine.setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.unregister).setVisibility(View.GONE);
            clearLine.setVisibility(View.GONE);

        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
            }
            break;
            case R.id.del_catch_layout: {
                // Clears all app data, but only when the positive button is pressed; the negative
                // button has no listener and just dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("是否要清除所有数据？")
                        .setMessage("数据清除后，我的作品将无法恢复， 请慎用此功能！")
                        .setNegativeButton(Html.fromHtml("<font color=\"#545454\">取消</font>"), null)
                        .setPositiveButton(Html.fromHtml("<font color=\"#3a9ffb\">确认</font>"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Removes the data directory from AnchorJsonParser first, then the
                                // app's cache, databases and shared_prefs directories.
                                FileUtils.delete(AnchorJsonParser.getDataDir());
                                FileUtils.delete("/data/data/com.my.ggjmly/cache");
                                FileUtils.delete("/data/data/com.my.ggjmly/databases");
                                FileUtils.delete("/data/data/com.my.ggjmly/shared_prefs");
                                // The restart comes last, so the app starts again only after its
                                // stored files and preferences are gone.
                                MyApplication.getInstance().restartApp();
                            }
                        }).show();
            }
            break;
            case R.id.m_clear_rl: {

                // Lighter than the full wipe: it removes only the cache, root and shared-prefs
                // paths given by AnchorJsonParser, and the app keeps running.
                DialogUtils.showConfirm(SettingsActivity.this, "温馨提示", "是否要清除缓存？", "清除", "取消", new DialogCallback.Listener() {
                    @Override
                    public void onConfirm() {
                        FileUtils.delete(AnchorJsonParser.getCacheDir());
                        FileUtils.delete(AnchorJsonParser.getRootPath());
                        FileUtils.delete(AnchorJsonParser.getSharedPrefsDir());
                        // Resets the selected background music name to its default value, because
                        // the old choice may refer to a deleted file.
                        AppPrefs.getInstance().setBackgroundMusicName("免费音乐");
                        ToastUtils.show(SettingsActivity.this, "清除缓存成功!");

                        // The two bundled raw sounds are copied back into the root path after it
                        // was deleted; copying them earlier would let the deletion remove them
                        // again.
                        FileUtils.copyRawFile(SettingsActivity.this, R.raw.diamond, "diamond.wav", AnchorJsonParser.getRootPath());
                        FileUtils.copyRawFile(SettingsActivity.this, R.raw.samplebgm, "samplebgm.mp3", AnchorJsonParser.getRootPath());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            break;
            case R.id.out_login: {
                // Stops playback before logging out: the stop_play event goes to RxBus subscribers
                // and the service is stopped. This happens even if the logout request later fails.
                RxBus.get().post("refresh", new RefreshEvent("stop_play"));
                stopService(new Intent(this, PlayerService.class));
                logout();
            }
            break;
            case R.id.unregister_layout:
                // Opens the unregistration screen; when the user returns, onResume refreshes the
                // controls that depend on login state.
                UnregisterActivity.start(this);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Passes the title bar to BaseActivity so the status-bar styling is applied to it.
        applyStatusBarFor(findViewById(R.id.title_layout));
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, for example after
        // UnregisterActivity, so logout and unregister hide once the session has ended.
        if (UserSession.getInstance(this).isLogin()) {
            findViewById(R.id.unregister).setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.unregister).setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);

        }

    }


    /**
     * Asynchronous: the result arrives through the ActionReporter callback. On failure only a
     * toast with the reason is shown, and the session is left as it was.
     */
    public void logout() {
        ActionReporter.getInstance(this).logout(new ActionReporter.Callback() {
            @Override
            public void onFailed(String reason) {
                Toast.makeText(SettingsActivity.this, reason, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                // Removes the stored WeChat and QQ authorizations, so the next social login asks
                // for authorization again.
                UMShareAPI.get(SettingsActivity.this).deleteOauth(SettingsActivity.this, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(SettingsActivity.this).deleteOauth(SettingsActivity.this, SHARE_MEDIA.QQ, null);
                UserSession.getInstance(SettingsActivity.this).nickname = "";
                UserSession.getInstance(SettingsActivity.this).avatarUrl = "";
                // After logout the session holds loginType 2 and level 0 instead of empty values.
                UserSession.getInstance(SettingsActivity.this).loginType = 2;
                UserSession.getInstance(SettingsActivity.this).accessToken = "";
                UserSession.getInstance(SettingsActivity.this).openId = "";
                UserSession.getInstance(SettingsActivity.this).userId = "";
                UserSession.getInstance(SettingsActivity.this).phone = "";
                UserSession.getInstance(SettingsActivity.this).level = 0;
                UserSession.getInstance(SettingsActivity.this).email = "";
                UserSession.getInstance(SettingsActivity.this).signature = "";
                UserSession.getInstance(SettingsActivity.this).city = "";
                UserSession.getInstance(SettingsActivity.this).province = "";
                UserSession.getInstance(SettingsActivity.this).company = "";
                UserSession.getInstance(SettingsActivity.this).sessionKey = "";
                UserSession.getInstance(SettingsActivity.this).signature = "";
                UserSession.getInstance(SettingsActivity.this);
                // clipboardText and lastQuery are static fields, so they are cleared on the class
                // rather than on the session instance.
                UserSession.clipboardText = "";
                UserSession.getInstance(SettingsActivity.this);
                UserSession.lastQuery = "";
                UserSession.getInstance(SettingsActivity.this).favorites = new ArrayList<>();
                UserSession.getInstance(SettingsActivity.this).sessionKey = "";
                AppPrefs.getInstance().setToken("");
                // AppPrefs marks a logged-out user with "-1" for both the user id and the login
                // type.
                AppPrefs.getInstance().setUserId("-1");
                AppPrefs.getInstance().setUsername("");
                AppPrefs.getInstance().setLoginType("-1");
                // Saves the cleared session so the logged-out state survives a restart.
                UserSession.getInstance(SettingsActivity.this).save();


                new CryptographicUtils().setUserId("", SettingsActivity.this);

                // Tells the "refresh" subscribers that user info changed, so they can redraw for
                // the logged-out state before this screen closes.
                RxBus.get().post("refresh", new RefreshEvent("userinfo"));
                finish();
            }
        });
    }


}
