/*
 * Takes the synthesized work (an ExportItem in "key_tts_data") and the leading and trailing pause
 * lengths from the intent, shows the mix options and, on save, builds the final audio. save()
 * reads every widget on the main thread. A worker thread then copies the voice PCM, writes the
 * lyric file, converts the chosen music to PCM and starts WorkSaveThread. Its listener returns to
 * the main thread, where saved() fills in the ExportItem, records it, posts a "save_file" refresh
 * and opens the export screen.
 */
package com.my.ggjmly.ui.tts;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.bl.tts.FFmepgManager;
import com.my.ggjmly.bl.tts.SynthesizerManage;
import com.my.ggjmly.bl.tts.WorkSaveThread;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.common.permission.ToastUtils;
import com.my.ggjmly.dialog.LoadingDialog;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.network.core.ExportProgressManager;
import com.my.ggjmly.network.user.VipManager;
import com.my.ggjmly.ui.exportshare.ExportActivity;
import com.my.ggjmly.ui.main.BaseActivity;

import java.io.File;

import audio.mixer.ExportHelperFactory.Export.MixTask;

/**
 * After compose: the work's mix settings (name, voice and music volume, pauses, loops). Saving mixes
 * the synthesized voice with the background music (WorkSaveThread), stores the work in the works
 * database and goes on to export.
 */
public class TTsSettingsActivity extends BaseActivity {
    private ExportItem ttsData;
    /**
     * Pause lengths from the intent, rounded and added to the typed delay and extra music length
     * when saving.
     */
    private float startPause;
    private float endPause;
    private EditText nameEdit;
    private SeekBar textVolume;
    private SeekBar musicVolume;
    private EditText delayEdit;
    private EditText bgmMoreEdit;
    private EditText loopEdit;
    private EditText loopIntervalEdit;
    private CheckBox volDecrease;
    private CheckBox playToEnd;
    /**
     * Created in save() and dismissed by both the success and the failure path of the mix.
     */
    private LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_settings);
        ttsData = (ExportItem) getIntent().getSerializableExtra("key_tts_data");
        startPause = getIntent().getFloatExtra("start", 0);
        endPause = getIntent().getFloatExtra("end", 0);
        nameEdit = findViewById(R.id.name_et);
        textVolume = findViewById(R.id.text_volume_sb);
        musicVolume = findViewById(R.id.music_volume_sb);
        delayEdit = findViewById(R.id.delay_et);
        bgmMoreEdit = findViewById(R.id.bgm_more_et);
        loopEdit = findViewById(R.id.loop_et);
        loopIntervalEdit = findViewById(R.id.loop_interval_et);
        volDecrease = findViewById(R.id.vol_decrease_cb);
        playToEnd = findViewById(R.id.play_to_end_cb);
        String text = ttsData.text == null ? "" : ttsData.text;
        // The default work name is the first 10 characters of the text, or all of it when shorter.
        nameEdit.setText(text.length() > 10 ? text.substring(0, 10) : text);
        String music = AppPrefs.getInstance().getBackgroundMusicName();
        ((TextView) findViewById(R.id.music_tv)).setText(getString(R.string.tts_music) + "：" + (music.isEmpty() ? getString(R.string.empty) : music));
        // The stored volume is a ratio, so 0.35 shows as 35 on the bar, and save() divides by 100
        // again.
        musicVolume.setProgress((int) (AppPrefs.getInstance().getBackgroundMusicVolume() * 100));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.save_tv).setOnClickListener(v -> save());
    }

    /**
     * Reads a whole number from the box with a floor: blank or non-numeric text gives min, and
     * with min 1 an entry of "-3" also gives 1.
     */
    private static int number(EditText edit, int min) {
        try {
            return Math.max(min, Integer.parseInt(edit.getText().toString().trim()));
        } catch (NumberFormatException e) {
            return min;
        }
    }

    private void save() {
        final String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtils.show(this, "请输入作品名称");
            return;
        }
        // Without the synthesized PCM there is nothing to mix, so the user is sent back to
        // synthesize again.
        if (ttsData.rawPcmFileName == null || !new File(ttsData.rawPcmFileName).isFile()) {
            ToastUtils.show(this, "配音文件不存在，请重新合成");
            return;
        }
        // One millisecond timestamp names the copied voice, the mix, the converted music and the
        // lyric, so the files of one save belong together.
        final String time = String.valueOf(System.currentTimeMillis());
        final File dir = new File(AnchorJsonParser.getDataDir());
        dir.mkdirs();
        final File raw = new File(dir, time + ".pcm");
        final File mix = new File(dir, time + "_mix.pcm");
        final File lrc = new File(AnchorJsonParser.getLrcDir() + time + ".lrc");
        final String music = AppPrefs.getInstance().getBackgroundMusicName();
        final String musicPath = AppPrefs.getInstance().getBackgroundMusicPath();
        final float textRatio = textVolume.getProgress() / 100f;
        // no music: the bundled sound at volume 0 keeps the mixer's time line
        final float musicRatio = music.isEmpty() ? 0f : musicVolume.getProgress() / 100f;
        // Typed value plus the rounded pause: a typed 2 with a start pause of 0.6 gives 3, and the
        // lyric below is offset by 3000.
        final int delay = number(delayEdit, 0) + Math.round(startPause);
        final int bgmMore = number(bgmMoreEdit, 0) + Math.round(endPause);
        // At least one pass of the voice; the loop interval and both durations cannot go below 0.
        final int loops = number(loopEdit, 1);
        final int loopInterval = number(loopIntervalEdit, 0);
        final boolean decrease = volDecrease.isChecked();
        final boolean toEnd = playToEnd.isChecked();
        loading = new LoadingDialog(this, "作品保存中...");
        loading.showLoading();
        // Everything the worker needs was read into final locals above, so the thread never
        // touches a view.
        new Thread(() -> {
            // The work gets its own copy of the voice PCM under the new name.
            FileUtils.copyFile(new File(ttsData.rawPcmFileName), raw);
            // the lyric: each synthesized frame at its time in the mix, after the leading pause
            final boolean lyric = SynthesizerManage.instance(this).writeLrc(lrc.getPath(), delay * 1000L);
            String bgm = "";
            // Music is converted only when a name is set and its file exists; otherwise bgm stays
            // empty and the mixer is left with the bundled raw resource.
            if (!music.isEmpty() && musicPath.length() > 0 && new File(musicPath).isFile()) {
                bgm = new File(dir, time + "_bgm.pcm").getPath();
                FFmepgManager.getInstance().mp3ToPcm(musicPath, bgm);
            }
            // Voice length in milliseconds at 32 bytes per millisecond: a 64000-byte file gives
            // 2000.0.
            double ttsMs = raw.length() / 32.0;
            new WorkSaveThread(raw.getPath(), bgm, R.raw.diamond, loops, loopInterval, delay, bgmMore, mix.getPath(),
                    musicRatio, textRatio, null, ttsMs, decrease, toEnd).startMix(new MixTask.Listener() {
                @Override
                public void onComplete() {
                    // Back on the main thread before touching the dialog or starting activities; a
                    // failed lyric write passes null so no lyric path is stored.
                    runOnUiThread(() -> saved(name, time, raw, mix, lyric ? lrc : null, music, textRatio, musicRatio, delay, bgmMore, loops,
                            loopInterval, decrease));
                }

                @Override
                public void onError() {
                    // Dismisses the dialog and keeps the page open, so the user can retry with the
                    // same settings.
                    runOnUiThread(() -> {
                        loading.dismissLoading();
                        ToastUtils.show(TTsSettingsActivity.this, "作品保存失败，请重试");
                    });
                }
            });
        }).start();
    }

    private void saved(String name, String time, File raw, File mix, File lrc, String music, float textRatio, float musicRatio,
                       int delay, int bgmMore, int loops, int loopInterval, boolean decrease) {
        // Fills the work from the values that went into the mix rather than from the widgets, so
        // the record matches the audio.
        loading.dismissLoading();
        ttsData.title = name;
        ttsData.time = time;
        ttsData.textLength = ttsData.text.length();
        ttsData.rawPcmFileName = raw.getPath();
        ttsData.mixPcmFileName = mix.getPath();
        ttsData.lrcFileName = lrc == null ? null : lrc.getPath();
        ttsData.voiceName = AppPrefs.getInstance().getVoicePersonName();
        ttsData.bgMusicName = music;
        // Uses the same 32 bytes per millisecond as the voice length, measured on the finished
        // mix.
        ttsData.duration = mix.length() / 32.0;
        ttsData.textVolumeRatio = textRatio;
        ttsData.musicVolumeRatio = musicRatio;
        ttsData.mDelayDur = delay;
        ttsData.mContinueDur = bgmMore;
        ttsData.loopTime = loops;
        ttsData.mLoopInvlDur = loopInterval;
        ttsData.volDec = decrease;
        ttsData.speed = AppPrefs.getInstance().getVoiceSpeed();
        ttsData.isVip = VipManager.getInstance().isVip();
        // Stores the work, posts the refresh for the works list, then hands its files to the
        // export screen and closes this page.
        ExportProgressManager.getInstance(this).insertRecord(ttsData);
        RxBus.get().post("refresh", new RefreshEvent("save_file"));
        ExportActivity.launchTts(this, "tts", ttsData.nameFiles());
        finish();
    }
}
