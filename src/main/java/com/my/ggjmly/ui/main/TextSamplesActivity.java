/*
 * Screen that lists sample works passed in the intent and plays their audio on request. The list
 * comes from the serializable extra "key_data_list" and is handed to SampleAdapter with this
 * activity as its play listener. Play-state changes from the adapter start or stop the shared
 * AudioPlayer, and leaving the screen stops it.
 */
package com.my.ggjmly.ui.main;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.my.ggjmly.R;
import com.my.ggjmly.common.permission.AudioPlayer;
import com.my.ggjmly.network.core.ExportItem;

import java.util.ArrayList;

public class TextSamplesActivity extends BaseActivity implements SampleAdapter.OnPlayListener{
    private ArrayList<ExportItem> workList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samples);

        Intent intent = getIntent();
        // Without an intent there is no list to show, so the screen closes and skips the rest of
        // setup.
        if (intent == null) {
            finish();
            return;
        }
        workList = (ArrayList<ExportItem>) intent.getSerializableExtra("key_data_list");

        ListView listView = (ListView) findViewById(R.id.work_list);
        SampleAdapter adapter = new SampleAdapter(workList,  this);
        listView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops playback so audio does not continue after the screen is gone.
        super.onDestroy();
        AudioPlayer.stop();
    }

    @Override
    public void onPlayStateChanged(ExportItem work, boolean isPlaying) {
        if(isPlaying) {
            // Playback starts only once the player reports it is prepared, and the player is
            // stopped again when the clip finishes.
            AudioPlayer.play(work.audiourl, new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            }, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    AudioPlayer.stop();
                }
            });
        } else {
            AudioPlayer.stop();
        }
    }
}
