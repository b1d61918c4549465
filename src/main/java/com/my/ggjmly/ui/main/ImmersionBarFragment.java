package com.my.ggjmly.ui.main;

import android.view.View;

import androidx.fragment.app.u68deu4f79u63b0u6a85u5b1au630bu6238u6f80u666fu946fu743f_2;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Base for fragments that style the status area through ImmersionBar.
 */
public class ImmersionBarFragment extends u68deu4f79u63b0u6a85u5b1au630bu6238u6f80u666fu946fu743f_2 {

    /**
     * 设置标题栏的样式
     */
    protected void applyImmersion(View containTop, boolean isDarkFont) {
        // Every setting below goes to the one ImmersionBar bound to this fragment, and isDarkFont
        // feeds two of them.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.糬啌侬骡掜拶澊吕峚婋(containTop);
        immersionBar.撂杔酱嫰蘃鋋恁郄尠圲酞(isDarkFont);
        immersionBar.貋捪堖蚜鱏蒊(isDarkFont);
        immersionBar.岍裏貪曹敹琵晛棼欆镀镔旍( true);
        immersionBar.炉誇悮犍鹔韸崲甈棑(16);
        immersionBar.弼虗漷();
    }

    /**
     * 以浅色字体应用沉浸式样式。
     */
    protected void applyDefaultImmersion(View toolBar) {
        applyImmersion(toolBar, false);
    }
}
