/*
 * Base activity for the app's screens. It requests portrait orientation at creation, except on API
 * 26. It forwards the HandlerHost posting and removal calls to ThreadHelper with itself as owner,
 * shows toasts through ToastUtil and sets status and navigation bar styling through ImmersionBar.
 * It also holds one loading dialog: showLoading creates it lazily, and both showLoading and
 * dismissLoading run their dialog work on the UI thread.
 */
package com.my.ggjmly.ui.main;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.my.ggjmly.dialog.LoadingDialog;
import com.my.ggjmly.util.HandlerHost;
import com.my.ggjmly.util.ThreadHelper;
import com.my.ggjmly.util.ToastHost;
import com.my.ggjmly.util.ToastUtil;

import com.my.ggjmly.common.utils.log.LogUtils;

public class BaseActivity extends AppCompatActivity implements ToastHost, HandlerHost {
    /**
     * Null until the first showLoading runnable runs on the UI thread; this class never resets it,
     * so the same dialog is reused afterwards.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the override below, so on API 26 the portrait request is only logged and
        // not applied.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Orientation requests are skipped on Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            LogUtils.log("avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public boolean removeCallbacks(Runnable runnable) {
        // Passes this activity as the owner, and the result is whatever ThreadHelper returns.
        return ThreadHelper.removeCallbacks(this, runnable);
    }

    /**
     * The overlay view goes to ImmersionBar's titleBar so it is laid out against the status bar,
     * and the flag turns on dark status-bar text and dark navigation icons together; init()
     * applies the settings, so it has to come last.
     */
    protected void applyStatusBar(View statusBarOverlay, boolean primaryStatusBar) {
        ImmersionBar statusBarManager = ImmersionBar.with(this);
        statusBarManager.titleBar(statusBarOverlay);
        statusBarManager.statusBarDarkFont(primaryStatusBar);
        statusBarManager.navigationBarDarkIcon(primaryStatusBar);
        statusBarManager.init();
    }

    protected void applyStatusBarFor(View statusBarOverlay) {
        applyStatusBar(statusBarOverlay, true);
    }

    protected void applyDefaultStatusBar() {
        // Passes no title view, so only the dark text and icon settings are applied.
        applyStatusBar(null, true);
    }

    @Override
    public void removeCallbacksAndMessages() {
        ThreadHelper.removeCallbacksAndMessages(this);
    }

    public void dismissLoading() {
        // If showLoading has never run its runnable, there is nothing to dismiss; the field is
        // checked on the calling thread, and dismiss runs on the UI thread.
        if (loadingDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    @Override
    public boolean postAtTime(Runnable runnable, long uptimeMillis) {
        return ThreadHelper.postAtTime(this, runnable, uptimeMillis);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return ThreadHelper.postDelayed(this, runnable, delayMillis);
    }

    public void showLoading(final String message) {
        // Posted to the UI thread, so any thread may call this. One dialog is created lazily and
        // reused; later calls change its message and show it again if it was dismissed.
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog == null) {
                    // setMessage below runs on every call, including the first, so the constructor
                    // message is set again on the same path as later ones.
                    loadingDialog = new LoadingDialog(BaseActivity.this, message);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                loadingDialog.setMessage(message);
                loadingDialog.showLoading();
            }
        });
    }

    @Override
    public void toast(CharSequence content) {
        ToastUtil.show(this, content);
    }
}
