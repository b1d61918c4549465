/*
 * Plays one synthesized audio work with synced lyrics, and lets the user seek, export it or leave
 * to the home screen. initData picks one of two playback paths from the file name: PCM files go to
 * a PcmPlayer that reports back through the ToastHost callbacks, and other files are copied and
 * played by the static AudioPlayer via playFrom. Both paths drive a main-thread Handler whose
 * messages swap the play icon and run 100 ms loops for the seek bar and the lyric view, so
 * teardown must remove those messages. Lyrics come from a path on the record, a cached file, or a
 * download that posts a load message when done.
 */
package com.my.ggjmly.ui.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.ggjmly.common.permission.ScreenUtils;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.bl.tts.AnchorManager;
import com.my.ggjmly.common.config.ConfigStore;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.network.core.ExportProgressManager;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.AudioPlayer;
import com.my.ggjmly.common.permission.DrawableUtils;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.network.util.ImageLoader;
import com.my.ggjmly.dialog.DialogUtils;
import com.my.ggjmly.dialog.ProgressDialogUtils;
import com.my.ggjmly.ui.exportshare.ExportActivity;
import com.my.ggjmly.ui.main.BaseActivity;
import com.my.ggjmly.ui.main.HomeActivity;
import com.my.widget.RoundImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.base.player.PcmPlayer;
import lib.base.player.ToastHost;
import lib.base.player.source.PcmSource;
import com.my.ggjmly.common.permission.FileNameUtils;
import common.common.config.Prefs;
import com.my.ggjmly.common.permission.ToastUtils;
import toolkit.core.util.text.StringUtils;
import me.wcy.lrcview.LrcView;

/**
 * Implements ToastHost so the PcmPlayer built in PCM mode can report start, pause and completion
 * back here; those callbacks and playFrom's listeners post the same handler messages.
 */
public class MusicPlayerActivity extends BaseActivity implements ToastHost {

    @BindView(R.id.m_exit_iv)
    ImageView mBackIv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.played_dur)
    TextView playedDur;
    @BindView(R.id.total_dur)
    TextView totalDur;
    @BindView(R.id.m_play_btn)
    ImageView mPlayBtn;
    @BindView(R.id.m_anchor_iv)
    RoundImageView mAnchorIv;
    @BindView(R.id.m_anchor_name_tv)
    TextView mAnchorNameTv;
    @BindView(R.id.m_export_tv)
    TextView mExportTV;
    @BindView(R.id.lrc_view)
    LrcView mLrcView;

    /**
     * Created only in PCM mode, in initData or lazily by the play button, and released in
     * onDestroy; the file-player mode uses the static AudioPlayer instead.
     */
    private PcmPlayer player;
    private boolean lrcSeeking;
    private ExportItem ttsData;
    /**
     * Total length in the same units as the player positions; it sets the seek bar maximum and
     * ends the lyric loop once the position passes it.
     */
    private int duration;
    /**
     * In PCM mode this is the original or exported file; otherwise it is a private copy made in
     * initData that onDestroy deletes.
     */
    private String audioPath = null;
    /**
     * True only between the start and end of a seek-bar drag, so onStopTrackingTouch restarts
     * playback only for a drag it saw begin.
     */
    private boolean tracking = false;

    /**
     * Set in onDestroy so completion callbacks that arrive afterwards leave the views alone.
     */
    boolean destroyed = false;
    /**
     * Used by the file-player mode only: set when AudioPlayer is prepared, cleared on completion
     * or by the play button, which reads it to choose between stopping and starting.
     */
    boolean playing = false;
    /**
     * Chosen once in initData from a file name ending in pcm; every playback branch below keys on
     * it.
     */
    boolean pcmMode = false;

    /**
     * Last position handed to the lyric view; the lyric tap sets it before restarting, and
     * playFrom shows the lyric at this value rather than at its own argument.
     */
    int currentPosition;

    // 1:暂停图标 2:播放图标 3:刷新进度 4:刷新歌词 5:加载歌词
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the main thread, so these cases may touch views directly; codes 3 and 4 repost
        // themselves every 100 ms and keep running until removeMessages stops them.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mPlayBtn.setImageResource(R.mipmap.icon_pause);
                    break;
                case 2:
                    mPlayBtn.setImageResource(R.mipmap.icon_play);
                    break;
                case 3:
                    if (pcmMode) {
                        // A zero position is skipped so a bar already placed by a drag or tap is
                        // not pulled back to the start while the player is still getting ready;
                        // the time label is still updated.
                        if (player.getCurrentPosition() != 0) {
                            seekbar.setProgress(player.getCurrentPosition());
                        }
                        playedDur.setText(FileNameUtils.format(player.getCurrentPosition()));
                    } else {
                        if (AudioPlayer.getCurrentPosition() != 0)
                            seekbar.setProgress(AudioPlayer.getCurrentPosition());
                        playedDur.setText(FileNameUtils.format(AudioPlayer.getCurrentPosition()));
                    }

                    // Callers remove code 3 before posting it again, as playFrom and onLrcPlay do,
                    // so only one progress loop runs; two loops would tick twice as often.
                    handler.sendEmptyMessageDelayed(3, 100);
                    break;
                case 4:
                    updateLrcProgress();
                    break;
                case 5:
                    // Posted after a lyric download: loadLrc now finds lrcPath set and loads that
                    // file, then the lyric loop starts.
                    loadLrc();
                    updateLrcProgress();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the file-player on the copied file; the seek to position is done in the prepared
     * callback, once the file is loaded.
     */
    private void playFrom(int position) {
        AudioPlayer.play(audioPath,
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        playing = true;

                        AudioPlayer.seekTo(position);

                        // The lyric view is placed at currentPosition, not position; the lyric tap
                        // sets both to the same time, while a start from the seek bar leaves the
                        // field as it was.
                        if (mLrcView != null) {
                            mLrcView.updateTime(currentPosition);
                            handler.sendEmptyMessageDelayed(4, 100);
                        }

                        handler.removeMessages(3);
                        handler.sendEmptyMessage(1);
                        handler.sendEmptyMessageDelayed(3, 100);
                    }
                }, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playing = false;
                        // The views are reset only while the activity lives; AudioPlayer is
                        // stopped in both cases.
                        if (!destroyed) {
                            handler.sendEmptyMessage(2);
                            handler.removeMessages(3);
                            handler.removeMessages(4);
                            seekbar.setProgress(0);
                            currentPosition = 0;
                            playedDur.setText("00:00");
                        }
                        AudioPlayer.stop();

                    }
                });
    }

    /**
     * Opens the title editor for the current work; a confirmed title only changes the header text
     * here.
     */
    private void showTitleEditDialog(View v) {
        ProgressDialogUtils.show(MusicPlayerActivity.this, ttsData, new ProgressDialogUtils.TitleEditCallback() {
            @Override
            public void onConfirm(String title) {
                mTitleTv.setText(title);
            }

            @Override
            public void onCancel() {
                DialogUtils.dismiss(this);
            }

            @Override
            public void onDismiss() {

            }
        });
    }


    /**
     * Stops the file-player and its UI loops. Pending icon messages are dropped before code 2 is
     * queued, so an earlier pause-icon message cannot land after the play icon. The playing flag
     * is left alone; the play button clears it itself.
     */
    private void resetPlayback() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
        handler.removeMessages(4);
        handler.removeMessages(3);
        AudioPlayer.stop();
    }

    /**
     * Fetches lyrics for a record with a url into the lyric folder as the record id followed by
     * lrc.lrc, the same name loadLrc checks first, so a later open finds it on disk. On success
     * the stripped text and the file path go onto the record and the text is cached in Prefs under
     * cache_lrc_key_ plus the id; a failed download changes nothing.
     */
    private void downloadLrc(final ExportItem record) {
        // Without a url there is nothing to fetch, so the lyric view stays empty.
        if (StringUtils.isEmpty(record.url)) return;
        final String lrcFilePath = String.format("%s%slrc.lrc", AnchorJsonParser.getLrcDir(), record.id);
        HttpUtils http = new HttpUtils();
        http.download(record.url, lrcFilePath, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The stream is closed by try-with-resources; read errors are only printed and no
                // load message is posted.
                try (FileInputStream in = new FileInputStream(lrcFilePath)) {
                    String content = readLrcStream(in);
                    record.lrcText = content;
                    // textLength counts the text with time tags removed: the line [00:12.34]Hello
                    // adds six characters, a space and Hello.
                    record.textLength = content.length();
                    record.lrcPath = lrcFilePath;
                    // The 300 ms delay gives the view a moment before message 5 loads the file and
                    // starts lyric progress; a download that ends after onDestroy posts nothing.
                    if (!destroyed) handler.sendEmptyMessageDelayed(5, 300);
                    Prefs.put(MusicPlayerActivity.this, "cache_lrc_key_" + record.id, content);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }


    /**
     * Fills the lyric view in three steps: a path already on the record, else the cached file
     * named after the record id, else a download that posts code 5 to come back here once lrcPath
     * is set. Any exception while loading is printed and the view stays as it was.
     */
    private void loadLrc() {
        if (mLrcView != null) {
            try {
                if (StringUtils.isEmpty(ttsData.lrcPath)) {
                    String lrcFilePath = String.format("%s%slrc.lrc", AnchorJsonParser.getLrcDir(), ttsData.id);
                    if (new File(lrcFilePath).exists()) {
                        mLrcView.loadLrc(new File(lrcFilePath));
                    } else {
                        downloadLrc(ttsData);
                    }
                } else {
                    mLrcView.loadLrc(new File(ttsData.lrcPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the position from whichever player is active, moves the lyric view there and reposts
     * code 4 while the position has not passed duration; with a duration of 60000 the loop keeps
     * ticking through 60000 and stops at the first reading above it.
     */
    private void updateLrcProgress() {

        if (pcmMode) {
            currentPosition = this.player.getCurrentPosition();

        } else {
            currentPosition = AudioPlayer.getCurrentPosition();

        }
        mLrcView.updateTime(currentPosition);
        if (currentPosition <= duration) {
            handler.sendEmptyMessageDelayed(4, 100);
        }
    }

    /**
     * Launcher for other screens; the record travels as the tts_data extra that initData reads
     * back, and a failure to start is only printed.
     */
    public static void start(Activity activity, ExportItem exportRecord) {
        try {
            Intent intent = new Intent(activity, MusicPlayerActivity.class);
            intent.putExtra("tts_data", exportRecord);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the header, both playback paths, the anchor image, the lyrics and the seek listeners
     * from the record passed to start.
     */
    private void initData() {
        ttsData = (ExportItem) getIntent().getSerializableExtra("tts_data");
        mRightTv.setVisibility(View.VISIBLE);
        mBackIv.setVisibility(View.GONE);
        if (ttsData != null) {
            mTitleTv.setText(ttsData.title);
            mTitleTv.setMaxEms(6);
            DrawableUtils.setDrawable(MusicPlayerActivity.this, mTitleTv, R.mipmap.ic_edit,
                    ScreenUtils.dp2px(this, 17.0F), ScreenUtils.dp2px(this, 19.0F));
            mTitleTv.setOnClickListener(v -> showTitleEditDialog(v));
        } else {
            mTitleTv.setText("作品试听");
        }
        mRightTv.setText("完成");
        // Registering before the checks below is safe to undo because onDestroy unregisters even
        // when finish ends the screen early.
        RxBus.get().register(this);
        /**先进性播放器初始化*/
        if (ttsData == null) {
            ToastUtils.show(this, "合成异常，请重新合成");
            finish();
            return;
        }
        if (!FileUtils.exists(ttsData.filePath)) {
            ToastUtils.show(this, "合成文件丢失，请重新合成");
            finish();
            return;
        }
        // A name ending in pcm selects PcmPlayer with the recorded duration; other files are
        // copied to a fresh path and measured by AudioPlayer, so the source file itself is never
        // played or deleted in that mode.
        if (ttsData.filePath.endsWith("pcm")) {
            pcmMode = true;
            player = new PcmPlayer();
            player.init(this);
            duration = (int) ttsData.duration;
            // An exported file, when present, is played instead of the raw synthesis output.
            if (StringUtils.isNotEmpty(ttsData.exportPath) && FileUtils.exists(ttsData.exportPath)) {
                audioPath = ttsData.exportPath;
            } else {
                audioPath = ttsData.filePath;
            }
        } else {
            pcmMode = false;
            audioPath = AnchorJsonParser.createAudioPath();
            FileUtils.copyFile(new File(ttsData.filePath), new File(audioPath));
            // The value from getDuration is turned into an int through its string form.
            duration = Integer.parseInt(AudioPlayer.getDuration(audioPath) + "");
        }

        if (!StringUtils.isEmpty(ttsData.sourcePath)) {
            if (!ttsData.sourcePath.endsWith(".mp3")) {
                // A name that ends in mp3 without the dot gets one, so voicemp3 becomes voice.mp3;
                // names already ending in .mp3 skip this.
                if (ttsData.sourcePath.endsWith("mp3")) {
                    ttsData.sourcePath = ttsData.sourcePath.substring(0, ttsData.sourcePath.length() - 3) + ".mp3";
                }
            }
        }
        ExportProgressManager.getInstance(this).updateRecord(ttsData);
        totalDur.setText(FileNameUtils.format(duration));
        // The bar spans the work from the start, so a drag or lyric tap before play lands in place.
        seekbar.setMax(duration);
        playedDur.setText("00:00");
        // The anchor is the part of anchorInfo before the first semicolon, so A;B looks up A; an
        // unknown anchor or an empty icon shows the default image.
        if (AnchorManager.instance().getAnchorByName(ttsData.anchorInfo.split(";")[0]) != null) {
            String icon = AnchorManager.instance().getAnchorByName(ttsData.anchorInfo.split(";")[0]).getDetail().getAnchor().getIcon();
            if (StringUtils.isEmpty(icon)) {
                mAnchorIv.setImageResource(R.mipmap.woman_1);
            } else {
                ImageLoader loader = ImageLoader.with(this);
                loader.placeholder(R.mipmap.woman_1);
                loader.load(icon);
                loader.into(mAnchorIv);
            }
        } else {
            mAnchorIv.setImageResource(R.mipmap.woman_1);
        }
        int n = AnchorManager.instance().getAnchorPriceById(ttsData.anchorInfo.split(";")[0], ttsData.textLength)[0];
        ConfigStore.getInstance().setTtsData(ttsData);
        mExportTV.setText("导出音频文件");
        loadLrc();
        // A tap on a lyric line restarts whichever player is active at that line's time.
        mLrcView.setOnPlayClickListener(new LrcView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(long time) {
                lrcSeeking = true;
                currentPosition = (int) time;
                // A tap at zero reloads the lyrics as well.
                if (currentPosition == 0) {
                    loadLrc();
                }
                if (pcmMode) {
                    // The PCM player is stopped and given a new source starting at the tapped
                    // time; the file-player is reset and restarted through playFrom.
                    player.stop();
                    try {
                        PcmSource source = new PcmSource(audioPath, 16000, 1, 16);
                        source.setStartPosition(currentPosition);
                        player.setSource(source);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    resetPlayback();
                    playFrom(currentPosition);
                }
                return true;
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // In PCM mode a running player gets play(), the same call the play button makes on
                // a running player.
                if (pcmMode) {
                    if (player.isPlaying()) {
                        player.play();
                    }
                } else {
                    if (AudioPlayer.isPlaying()) {
                        AudioPlayer.stop();
                    }
                }
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For the file-player, playback starts from the drop point even if it was stopped
                // before the drag.
                if (tracking) {
                    if (pcmMode) {
                        PcmSource source = new PcmSource(audioPath, 16000, 1, 16);
                        source.setStartPosition(seekbar.getProgress());
                        player.setSource(source);
                    } else {
                        playFrom(seekbar.getProgress());
                    }
                }
                tracking = false;
            }
        });


    }

    /**
     * Request code for the export screen; onActivityResult takes a returned record only for this
     * code.
     */
    int requestCode = 1000;

    /**
     * Leaves to the home screen: temporary mix files in the cache folder are removed, playback and
     * all handler messages are stopped, and a refresh event is posted on the refresh tag before
     * HomeActivity opens with index 1. Both the back key and the done button come here.
     */
    private void exitToHome() {
        FileUtils.delete(AnchorJsonParser.getCacheDir() + "mix.mp3");
        FileUtils.delete(AnchorJsonParser.getCacheDir() + "mix2.mp3");
        FileUtils.delete(AnchorJsonParser.getCacheDir() + "combine.mp3");
        FileUtils.delete(AnchorJsonParser.getCacheDir() + "content.mp3");
        if (pcmMode) {
            if (player != null && player.isPlaying()) player.play();
        } else {
            AudioPlayer.stop();
        }
        // Clearing the handler before finish keeps the timer loops from touching views after the
        // screen closes.
        handler.removeCallbacksAndMessages(null);
        setResult(RESULT_OK);
        RefreshEvent refreshEvent = new RefreshEvent("work_index");
        refreshEvent.position = 0;
        RxBus.get().post("refresh", refreshEvent);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("index", 1);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == this.requestCode) {
                // The export screen returns the updated record, which replaces the one held here.
                ttsData = (ExportItem) data.getSerializableExtra("data");
                if (ttsData.exportedAudio || ttsData.exported) {
                    mExportTV.setText("导出音频文件");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitToHome();
    }

    @OnClick({R.id.m_export_tv, R.id.m_right_tv, R.id.m_play_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_export_tv:
                Intent intent = new Intent();
                intent.setClass(this, ExportActivity.class);
                intent.putExtra("key_tts_data", ttsData);
                intent.putExtra("from", "tts");
                startActivityForResult(intent, requestCode);
                break;
            case R.id.m_play_btn:
                // The PCM player is built on demand if absent; a running player gets play(), and a
                // stopped one gets a new source from the bar position, preferring the exported
                // file.
                if (pcmMode) {
                    if (player == null) {
                        player = new PcmPlayer();
                        player.init(this);
                    }
                    if (player.isPlaying()) {
                        player.play();
                    } else {
                        if (StringUtils.isNotEmpty(ttsData.exportPath) && FileUtils.exists(ttsData.exportPath)) {
                            if (new File(ttsData.exportPath).exists())
                                audioPath = ttsData.exportPath;
                        } else {
                            audioPath = ttsData.filePath;
                        }
                        try {
                            PcmSource source = new PcmSource(audioPath, 16000, 1, 16);
                            source.setStartPosition(seekbar.getProgress());
                            player.setSource(source);
                            seekbar.setMax((int) ttsData.duration);
                        } catch (Exception e) {
                            // A failure to open the source shows a toast instead of escaping the
                            // click handler.
                            Toast.makeText(this, "播放错误", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // The file-player toggles on the playing flag: a running player is reset, and
                    // a stopped one resumes from the bar value.
                    if (playing) {
                        playing = false;
                        resetPlayback();
                    } else {
                        playFrom(seekbar.getProgress());
                        seekbar.setMax(duration);
                    }
                }
                break;
            case R.id.m_right_tv:
                exitToHome();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        // Binding must come before initData, which reads and sets the bound views.
        ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set first so completion callbacks during teardown skip the views.
        destroyed = true;
        RxBus.get().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (pcmMode) {
            if (player != null) player.release();
        } else {
            // Only the file-player path deletes audioPath, since there it is the private copy; in
            // PCM mode it points at the original or exported file.
            FileUtils.delete(audioPath);
            AudioPlayer.stop();
        }
    }

    /**
     * Delivered on the main thread for the refresh tag; only a pay_export_success action marks the
     * work as exported.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent refreshEvent) {
        if (refreshEvent.action.equals("pay_export_success")) {
            ttsData.exported = true;
            mExportTV.setText("导出音频文件");
        }
    }

    /**
     * Called when the PCM player pauses: the icon returns to play and the progress loop stops,
     * while the lyric loop keeps its own schedule.
     */
    @Override
    public void pausePlayback() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
        handler.removeMessages(3);
    }

    @Override
    public void onLrcPlay() {
        if (mLrcView != null) {
            mLrcView.updateTime(currentPosition);
            handler.sendEmptyMessageDelayed(4, 100);
        }
        handler.removeMessages(3);
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(3, 100);
    }

    @Override
    public void onPlayCompleted() {
        if (!destroyed) {
            handler.sendEmptyMessage(2);
            handler.removeMessages(3);
            seekbar.setProgress(0);
            currentPosition = 0;
            playedDur.setText("00:00");
        }
    }

    @Override
    public void onPlayerDestroy() {

    }

    /**
     * Removes time tags of the form [mm:ss.xx] from one line and appends the rest to builder with
     * no break between lines. A line with no such tag adds nothing, so headers like [ti:...] and
     * untimed text are dropped, while [00:12.34]Hello adds a space and Hello.
     */
    public void parseLrcLine(String line, StringBuilder builder) {
        Pattern pattern = Pattern.compile("\\[(\\d{2}:\\d{2}\\.\\d{2})\\]");
        Matcher matcher = pattern.matcher(line);
        // 通过循环处理时间标签
        while (matcher.find()) {
            // 将时间标签替换为空格，实现去除时间标签
            line = matcher.replaceAll(" ");
            builder.append(line);
        }
    }


    /**
     * Reads the stream line by line with the platform default charset and joins the stripped
     * lines; the caller owns and closes the stream.
     */
    public String readLrcStream(InputStream lrcStream) throws IOException {
        InputStreamReader inputStreamReader = new InputStreamReader(lrcStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);

        StringBuilder lrcContent = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            parseLrcLine(line, lrcContent);
        }
        return lrcContent.toString();
    }

}
