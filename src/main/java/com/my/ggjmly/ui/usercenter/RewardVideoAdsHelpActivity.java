/*
 * Inflates a fixed layout, hands its root view to applyStatusBarFor, and closes itself when the
 * back arrow is tapped; it has no other logic.
 */
package com.my.ggjmly.ui.usercenter;

import android.os.Bundle;

import com.my.ggjmly.R;
import com.my.ggjmly.ui.main.BaseActivity;

/** 看视频赚金币: the reward-video ad screen; no ad SDK is in this build, so it says none is available. */
public class RewardVideoAdsHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
    }
}
