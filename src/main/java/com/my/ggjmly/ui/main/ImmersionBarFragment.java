/*
 * Base fragment whose helper applies ImmersionBar styling: the given view becomes the title bar,
 * one flag sets dark or light status and navigation icons, and the keyboard resizes the layout.
 */
package com.my.ggjmly.ui.main;

import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

public class ImmersionBarFragment extends Fragment {

    /**
     * 设置标题栏的样式
     */
    protected void applyImmersion(View containTop, boolean isDarkFont) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(containTop);
        immersionBar.statusBarDarkFont(isDarkFont);
        immersionBar.navigationBarDarkIcon(isDarkFont);
        immersionBar.keyboardEnable( true);
        immersionBar.keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Settings take effect only when init runs, so it must stay after every setter.
        immersionBar.init();
    }

    /**
     * 以浅色字体应用沉浸式样式。
     */
    protected void applyDefaultImmersion(View toolBar) {
        applyImmersion(toolBar, false);
    }
}
