/*
 * Shows and plays the samples of an ExportItem list one at a time, starting at a given index.
 * start packs the list and flags into the intent, and onCreate checks them before setting up the
 * screen. Each playback's completion callback moves to the next item, and the same play button
 * toggles stop and play through the shared AudioPlayer.
 */
package com.my.ggjmly.ui.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.common.permission.AudioPlayer;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.ui.main.BaseActivity;

import java.util.ArrayList;

/**
 * Plays a list of samples from the server, one after the other, starting at index: the title,
 * the anchor and (showText) the sample's text; autoPlay starts the first at once.
 */
public class PlayActivity extends BaseActivity {
    private ArrayList<ExportItem> list;
    private int index;
    private boolean showText;
    private ImageView playButton;

    /**
     * The list travels as a Serializable extra, so ExportItem must be serializable and a long list
     * makes the intent large.
     */
    public static void start(ArrayList<ExportItem> list, int index, Context context, boolean autoPlay, boolean showText) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("list", list);
        intent.putExtra("index", index);
        intent.putExtra("autoPlay", autoPlay);
        intent.putExtra("showText", showText);
        // Starting from a context that is not an activity needs a new task, or startActivity
        // throws.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        list = (ArrayList<ExportItem>) getIntent().getSerializableExtra("list");
        index = getIntent().getIntExtra("index", 0);
        // Text is shown unless the caller passes false.
        showText = getIntent().getBooleanExtra("showText", true);
        // A missing list or an index outside it, for example index 3 in a list of 3, closes the
        // screen at once.
        if (list == null || index < 0 || index >= list.size()) {
            finish();
            return;
        }
        playButton = findViewById(R.id.play_btn);
        findViewById(R.id.play_back).setOnClickListener(v -> finish());
        playButton.setOnClickListener(v -> {
            // Asks the global player for its state, so a sound started elsewhere also counts as
            // playing.
            if (AudioPlayer.isPlaying()) stop();
            else play();
        });
        show();
        if (getIntent().getBooleanExtra("autoPlay", false)) play();
    }

    private void show() {
        ExportItem item = list.get(index);
        ((TextView) findViewById(R.id.play_title)).setText(item.title);
        ((TextView) findViewById(R.id.play_anchor)).setText(item.anchorName);
        ((TextView) findViewById(R.id.play_text)).setText(showText ? item.text : "");
    }

    private void play() {
        playButton.setImageResource(R.mipmap.icon_pause);
        // When a sample ends the callback stops, then plays the next one if there is one: with 3
        // items and index 1 it plays item 1, then item 2, and then stops at the end with the play
        // icon.
        AudioPlayer.play(list.get(index).mp3Url, null, mp -> {
            stop();
            if (index + 1 < list.size()) {
                index++;
                show();
                play();
            }
        });
    }

    private void stop() {
        AudioPlayer.stop();
        playButton.setImageResource(R.mipmap.icon_play);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here keeps the sound from going on after the screen is gone, because the
        // callback would still touch this activity.
        AudioPlayer.stop();
    }
}
