/*
 * Lets the user pick a voice speed on a ScaleView. It loads the saved speed from AppPrefs into the
 * scale and tracks moves through onProgressChanged. On ok it saves the value, posts a "refresh"
 * event on RxBus and closes.
 */
package com.my.ggjmly.ui.tts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.ui.main.BaseActivity;
import com.my.widget.ScaleView;

public class SpeedActivity extends BaseActivity implements View.OnClickListener, ScaleView.ProgressListener {

    private ScaleView scaleView;
    private float progress = 0.5f;

    public static void start(Activity activity) {
        try {
            Intent intent = new Intent(activity, SpeedActivity.class);
            activity.startActivityForResult(intent, 1045);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_speed);
        scaleView = (ScaleView) findViewById(R.id.speed);
        scaleView.setProgressListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        // The saved speed is a string; a non-numeric value makes parseFloat throw out of onCreate.
        // The int cast truncates, so "3.8" gives 3.
        progress = Float.parseFloat(AppPrefs.getInstance().getVoiceSpeed());
        scaleView.setProgress((int) progress);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // Result code 1045 equals the request code used in start. The speed is stored as the
            // truncated int of progress.
            setResult(1045);
            AppPrefs.getInstance().setVoiceSpeed((int) progress);
            RxBus.get().post("refresh", new RefreshEvent("speed"));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onProgressChanged(float progress) {
        this.progress = progress;
    }
}
