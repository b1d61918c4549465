/*
 * Runs a text-to-speech editing screen where the user types text, picks a voice, speed and
 * background music, and then either previews the speech or composes the whole audio and moves on
 * to a settings screen. The click handlers fill ttsData from the editor and strip leading and
 * trailing pause tags. They then check the text for sensitive words away from the main thread and
 * start the shared SynthesizerManage singleton. The singleton's listener callbacks, implemented
 * here, post numbered messages to a main-thread Handler, which plays the numbered segment MP3
 * files in order, shows spinner and progress dialogs, and stops playback. State is shared across
 * these paths through the isPlaying and isStopping flags, currentSegment and totalSegments, the
 * singleton's progress fields and the temp directory of segment files. RxBus "refresh" events from
 * the voice, speed and music screens reset synthesis whenever its inputs change.
 */
package com.my.ggjmly.ui.tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.green.model.v20180509.TextScanRequest;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.HttpResponse;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OnKeyboardListener;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ggjmly.MyApplication;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.PlayerService;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.bl.tts.Anchor;
import com.my.ggjmly.bl.tts.AnchorManager;
import com.my.ggjmly.bl.tts.BaseSynthesizer;
import com.my.ggjmly.bl.tts.SynthesizerManage;
import com.my.ggjmly.dialog.BaseDialog;
import com.my.ggjmly.dialog.TextLimitDialog;
import com.my.ggjmly.dialog.DialogCallback;
import com.my.ggjmly.dialog.JoinVipDialog;
import com.my.ggjmly.dialog.LoadingDialog;
import com.my.ggjmly.dialog.DialogUtils;
import com.my.ggjmly.music.data.MusicItem;
import com.my.ggjmly.music.data.MusicManager;
import com.my.ggjmly.music.player.BackgroundPlayer;
import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.network.audio.PcmConverter;
import com.my.ggjmly.common.callback.ActionCallback;
import com.my.ggjmly.common.callback.DialogClickListener;
import com.my.ggjmly.network.callback.TextCheckCallback;
import com.my.ggjmly.network.config.AnalyticsHelper;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.network.core.ExportProgressManager;
import com.my.ggjmly.network.user.VipManager;
import com.my.ggjmly.common.permission.AudioPlayer;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.utils.log.LogUtils;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.network.util.ImageLoader;
import com.my.ggjmly.network.util.PathUtils;
import com.my.ggjmly.network.util.SensitiveTextChecker;
import com.my.ggjmly.ui.main.BaseActivity;
import com.my.ggjmly.ui.usercenter.CharacterActivity;
import com.my.ggjmly.ui.usercenter.ChargeActivity;
import com.my.widget.CircleImageView;
import com.my.widget.DelayTimeView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;

import common.common.config.Prefs;
import core.common.util.textcache.AppContextHolder;
import toolkit.core.util.PatternUtils;
import toolkit.core.util.StorageUtils;
import com.my.ggjmly.common.permission.ToastUtils;
import toolkit.core.util.text.StringUtils;

/**
 * Serves as the synthesizer's listener for every start made from this screen and as the progress
 * listener of the pause slider; onCreate registers it on RxBus so that onRefresh receives
 * "refresh" events.
 */
public class TTSActivity extends BaseActivity
        implements View.OnClickListener,
        BaseSynthesizer.SynthesizerManageListener, DelayTimeView.ProgressListener {

    private static final String tag = TTSActivity.class.getSimpleName();

    /**
     * The play button.
     */
    private TextView playButton;
    /**
     * The compose button.
     */
    private TextView composeButton;
    /**
     * isPlaying is set when segment playback starts (message 102 or onPrepared) and cleared by
     * every stop path; the play button uses it together with the singleton's isWorking to choose
     * between starting and stopping.
     */
    private boolean isPlaying = false;
    private boolean isPaused;
    /**
     * Created or loaded in initData; the click handlers write text, textLength and anchorName into
     * it before every synthesis, so they depend on initData having run.
     */
    private ExportItem ttsData = null;
    /**
     * True while the compose path runs (togglePlay) or the music picker is open; while it is set,
     * finished segments are not auto-played, buffer progress updates the progress dialog instead
     * of dismissing it, and the end-of-playback tip is suppressed.
     */
    private boolean isStopping = false;
    private boolean isKeyboardShown = false;
    private TextView anchorNameText;
    /**
     * The Content edit.
     */
    private EditText contentEdit;
    private RelativeLayout ttsPanel;
    private TextView speedText;
    private TextView textSizeText;
    private TextView musicNameText;
    private TextView progressText;
    private MusicItem currentMusic;

    private BackgroundPlayer audioPlayer;
    /**
     * 最大支持文本长度.
     */
    private int maxTextLength = 20000;

    /**
     * 当前的分段.
     */
    private int currentSegment = 0;

    /**
     * 总分段.
     */
    private int totalSegments = 0;
    /**
     * The Max increase progress.
     */
    private int maxTicks = 20;


    /**
     * Read from the launching intent; 0 means a new item, and any other value makes initData load
     * the saved ExportItem with that upload id.
     */
    int uploadId;

    private DialogCallback tipDialog;

    /**
     * The Progress dialog.
     */
    private DialogCallback progressDialog;

    /**
     * The Pause view.
     */
    DelayTimeView pauseView;
    /**
     * Seconds of pause that parsePauseTags strips from the start and end of the text; the leading
     * value delays message 104 (first segment) and the trailing value delays message 105 in
     * scheduleStop, e.g. 1.5 gives a 1500 ms delay.
     */
    float leadingPauseSeconds, trailingPauseSeconds;

    /**
     * The Delay panel.
     */
    private LinearLayout delayPanel;
    /**
     * The Pending action.
     */
    int pendingAction = 0;
    /**
     * The Anchor image.
     */
    CircleImageView anchorImage;

    /**
     * Spinner dialog that message 107 creates lazily and then reuses; onSynthesizeCombine sets it
     * to null so that the next 107 builds a fresh dialog carrying the new message text.
     */
    LoadingDialog loadingDialog2;
    /**
     * The Remaining dialog.
     */
    BaseDialog.Builder<BaseDialog.Builder<?>> remainingDialog;


    /**
     * Loaded from the "isShowYZS" preference in initData; when it is false, refreshAnchor replaces
     * any stored voice id containing "xzs" or "yzs" with "al_sijia".
     */
    boolean showYzs;

    /**
     * The Total duration.
     */
    int totalDuration;
    /**
     * The Tick count.
     */
    int tickCount;

    /**
     * Main-thread state machine for playback: 102 starts playing, 104 plays from segment 0, 103
     * cancels synthesis and stops, 108 stops without cancelling synthesis, 105 finishes playback
     * and resets the button, 106 advances the estimated progress, and 107 shows the spinner.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by onSynthesizePlaying once the first audio is ready; the speech waits
                // for the leading pause through the delayed 104, but the background music below
                // starts at once.
                case 102:
                    // 播放
                    isPaused = false;
                    isStopping = false;
                    isPlaying = true;
                    handler.sendEmptyMessageDelayed(104, (long) (leadingPauseSeconds * 1000L));
                    playButton.setText(R.string.click_pause);
                    if (loadingDialog2 != null) {
                        loadingDialog2.dismissLoading();
                    }

                    //播放背景音乐
                    if (currentMusic != null && currentMusic.path != null) {
                        if (audioPlayer == null) {
                            audioPlayer = new BackgroundPlayer();
                        }
                        if (FileUtils.exists(currentMusic.path)) {
                            audioPlayer.start(currentMusic.path);
                        }
                    }
                    break;
                // obj carries the spinner text; when the dialog already exists, it is shown again
                // with the text it was built with.
                case 107:
                    // 转圈动画
                    String message = (String) msg.obj;
                    if (loadingDialog2 == null && TTSActivity.this != null) {
                        loadingDialog2 = new LoadingDialog(TTSActivity.this, message);
                        loadingDialog2.setCanceledOnTouchOutside(false);
                        loadingDialog2.setOnDismissListener(new LoadingDialog.OnDismissListener() {
                            @Override
                            public boolean onBackPressed() {
                                return false;
                            }
                        });
                    }
                    loadingDialog2.showLoading();
                    break;
                // Always cancels the synthesizer, but it stops players and clears the PCM file
                // only if playback was running; scheduleStop(false) then ends playback without the
                // end-of-playback tip.
                case 103:
                    // 停止
                    SynthesizerManage.instance(TTSActivity.this).cancel();
                    if (isPlaying) {
                        AudioPlayer.stop();
                        if (audioPlayer != null) {
                            audioPlayer.release();
                        }
                        SynthesizerManage.instance(TTSActivity.this).clearPcmFile();
                    }
                    scheduleStop(false);
                    isPlaying = false;
                    break;
                // Restarts from segment 0; playSegment skips forward over empty segment files on
                // its own.
                case 104:
                    // 播放
                    currentSegment = 0;
                    playSegment(getSegmentPath(currentSegment));
                    break;
                // End of playback. Every sender in this class puts a Boolean in obj, and the cast
                // unboxes it; the tip appears only when the end was not caused by the user
                // (isStopping is false) and the sender asked for it.
                case 105:
                    if (audioPlayer != null)
                        audioPlayer.release();
                    isPlaying = false;
                    boolean shouldWarn = (boolean) msg.obj;
                    if (!isStopping && shouldWarn) {
                        DialogUtils.showTip(TTSActivity.this);
                    }
                    if (playButton != null) {
                        playButton.setText(R.string.click_play);
                        playButton.invalidate();
                    }
                    break;

                // Estimated synthesis progress, one tick every 2 s: progress = totalDuration *
                // tickCount / maxTicks, e.g. totalDuration 100, maxTicks 20 and tick 5 give 25.
                // After maxTicks ticks the loop stops, and real progress from
                // onSynthesizeBufferProgress removes pending ticks.
                case 106:
                    tickCount++;
                    if (tickCount > maxTicks) {
                        handler.removeMessages(106);
                    } else {
                        //更新进度
                        if (progressDialog != null) {
                            // Multiplies before dividing so that integer division does not round
                            // small ratios to zero, e.g. 100 * 1 / 20 = 5 rather than 100 * (1 /
                            // 20) = 0.
                            int progress = totalDuration * tickCount / maxTicks;
                            progressDialog.setProgress(100, progress);
                        }
                        handler.sendEmptyMessageDelayed(106, 2000);
                    }
                    break;
                // Same stop as 103, but the synthesizer keeps running and the PCM file is kept;
                // the music picker sends this so that synthesized audio survives the trip.
                case 108:
                    if (isPlaying) {
                        AudioPlayer.stop();
                        if (audioPlayer != null) {
                            audioPlayer.release();
                        }
                    }
                    scheduleStop(false);
                    isPlaying = false;

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The Delete on exit.
     */
    private boolean deleteTempOnExit;

    /**
     * Used by the progress dialog; confirming it cancels the running synthesis, and cancelling it
     * does nothing.
     */
    DialogCallback.Listener dialogListener = new DialogCallback.Listener() {
        @Override
        public void onConfirm() {
            SynthesizerManage.instance(TTSActivity.this).cancel();
        }

        @Override
        public void onCancel() {

        }
    };
    /**
     * The Pause tag.
     */
    String pauseTag = "[0.5秒]";
    /**
     * Guards showRemainingDialogIfNeeded so that its checks run once per synthesis round;
     * resetSynthesizer clears it.
     */
    boolean isCheckingContent = false;
    /**
     * The Blocked word.
     */
    private String blockedWord;

    /**
     * 延迟结束播放.
     *
     * @param show 结束时是否提示
     */
    private void scheduleStop(boolean show) {
        // Pauses the synthesizer's speech at once, then ends playback after the trailing pause;
        // when audioPlayer is null, no 105 is posted, so this call does not reset the play button.
        SynthesizerManage.instance(this).pauseSpeaking();
        if (null != audioPlayer) {
            Message message = new Message();
            message.obj = show;
            message.what = 105;
            handler.sendMessageDelayed(message, (long) (trailingPauseSeconds * 1000));
        }
    }

    private void restoreCachedText() {
        // Reads the text that onPause and the text watcher save under "cache", then puts the caret
        // at the end of the text.
        String cache = (String) Prefs.get(this, "cache", "");
        if (StringUtils.isNotEmpty(cache)) {
            contentEdit.setText(cache);
        }
        int length = contentEdit.getText().toString().length();
        if (length < 0) {
            length = 0;
        }
        contentEdit.setSelection(length);
    }

    private void checkText(String text, TextCheckCallback callback) {
        // Hands the text to SensitiveTextChecker with the application context; the verdict arrives
        // through the callback, and startSynthesize treats code 0 as allowed.
        SensitiveTextChecker.check(MyApplication.getInstance(), text, callback);
    }

    private String getSpeedLabel() {
        // The stored speed is a numeric string, and a non-numeric value throws here. 50 shows the
        // default label; any other value shows speed / 125 + 0.6 to two decimals, e.g. 100 gives
        // "1.40X" and 0 gives "0.60X".
        int speed = Integer.parseInt(AppPrefs.getInstance().getVoiceSpeed());
        if (50 == speed) {
            return getString(R.string.read_speed);
        }
        return new DecimalFormat("0.00").format(speed / 125F + 0.6F) + "X";
    }

    /**
     * 隐藏软键盘。
     *
     * @param activity the activity
     */
    public static void hideKeyboard(Activity activity) {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager
                    .HIDE_NOT_ALWAYS);
        }
    }

    private void showMusicName(String name) {
        // Runs on the UI thread because callers may be on other threads; an empty name also turns
        // the background-music preference off, so the label and the preference stay in step.
        runOnUiThread(new Runnable() {
            @Override
            public void run() { // 显示进度,更新界面
                if (StringUtils.isEmpty(name) || "".equals(name)) {
                    musicNameText.setText(getString(R.string.empty));
                    AppPrefs.getInstance().setBackgroundMusicEnabled(false);
                } else {
                    AppPrefs.getInstance().setBackgroundMusicEnabled(true);
                    musicNameText.setText(name);
                }
            }
        });

    }

    /**
     * Returns true when the caller should stop and wait, either because the dialog is showing or
     * because this round was already checked. Returns false when the user is logged out, neither
     * VIP nor free, below the length limit, has no quota, or has not reached the usage threshold.
     * E.g. limits {80, 500}, 1200 chars typed, total 10000 and used 8500: 8500 >= 80 * 10000 / 100
     * = 8000, so the dialog shows a consumption of 1200 and a balance of 1500.
     */
    private boolean showRemainingDialogIfNeeded() {
        if (isCheckingContent) {
            return true;
        }
        isCheckingContent = true;
        if (remainingDialog != null) {
            if (remainingDialog.isShowing()) {
                return true;
            }
        }
        if (!UserSession.getInstance(this).isLogin()) {
            return false;
        }

        if (!VipManager.getInstance().isVip() &&
                !VipManager.getInstance().isFree()) {
            return false;
        }
        // Index 0 is a percentage of the quota and index 1 a minimum input length; both must parse
        // as integers.
        String[] limits = AnalyticsHelper.getInstance(this).getLimits();
        int virtualPercentBuy = Integer.parseInt(limits[0]);
        int maxLength = Integer.parseInt(limits[1]);
        int input = contentEdit.getText().length();
        if (input < maxLength) {
            return false;
        }
        int totalCount = Integer.parseInt(AppPrefs.getInstance().getVipTextSize());
        if (totalCount <= 0) {
            return false;
        }
        int usedCount = Integer.parseInt(AppPrefs.getInstance().getVipTextNum());
        if (usedCount < (virtualPercentBuy * totalCount / 100)) {
            return false;
        }
        remainingDialog = new BaseDialog.Builder<>(this);
        remainingDialog.setLayout(R.layout.dialog_tts_remaining_characters);
        remainingDialog.setGravity(Gravity.CENTER);
        remainingDialog.setStyle(R.style.ScaleAnimStyle);
        remainingDialog.setCancelable(false);
        remainingDialog.setCanceledOnTouchOutside(false);
        // The OK button goes to onConsumptionConfirmed, which continues to the settings screen
        // when the compose button started this round.
        remainingDialog.setClickListener(R.id.ok_tv, (dialog, view) -> onConsumptionConfirmed(dialog, view));
        TextView consumptionText = (TextView) remainingDialog.findViewById(R.id.consumption_tv);
        TextView balanceText = (TextView) remainingDialog.findViewById(R.id.surplus_tv);
        consumptionText.setText(String.format("本次合成消耗字符：%d", input));
        // Clamps the balance at 0 when the used count exceeds the total, e.g. total 1000 and used
        // 1200 show 0.
        int balance = totalCount - usedCount;
        if (balance < 0) {
            balance = 0;
        }
        balanceText.setText(String.format("剩余合成字符：%d", balance));
        remainingDialog.show();
        return true;
    }

    private void initText() {
        // Restores the cached text at start-up; initViews calls it after the text watcher is
        // attached, so the restore also runs the watcher.
        restoreCachedText();
    }

    /**
     * 停止所有播放。.
     */
    private void stopPlayback() {
        // Removes pending 102-104 so that a delayed 104 cannot restart playback after this stop;
        // pending 105 and 106 messages are left in the queue.
        SynthesizerManage.instance(this).cancel();
        handler.removeMessages(102);
        handler.removeMessages(103);
        handler.removeMessages(104);
        isPlaying = false;
        AudioPlayer.stop();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        playButton.setText(R.string.click_play);
    }

    /**
     * 获取分段音频的路径.
     *
     * @param index the index
     * @return the segment path
     */
    private String getSegmentPath(int index) {
        // Segment files are named by index inside the temp directory path, e.g. index 3 gives
        // getTempDir() + ".3.mp3"; playSegment, togglePlay and startSynthesize all find segments
        // through this path.
        return PathUtils.getTempDir() + "." + index + ".mp3";
    }

    private void showProgressDialog() {
        // Builds the dialog once and reuses it; each show resets it to 0 and makes it
        // non-cancelable, so only the dialog's own confirm (dialogListener) cancels synthesis.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {// 显示进度,更新界面
                if (progressDialog == null) {
                    progressDialog = new DialogCallback(TTSActivity.this, dialogListener);
                }
                progressDialog.show("合成中，请稍候", null);
                progressDialog.setCancelable(false);
                progressDialog.setProgress(0);
            }
        });
    }

    /**
     * On consumption confirmed.
     *
     * @param dialog the dialog
     * @param view   the view
     */
    private void onConsumptionConfirmed(BaseDialog dialog, View view) {
        // pendingAction is 1 only when the compose button started the round, so confirming after a
        // play round just closes the dialogs.
        if (pendingAction == 1) {
            openTtsSettings();
        }
        remainingDialog.dismiss();
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    private void playSegment(String path) {
        // A zero-size segment is skipped. If the next file exists and is within totalSegments,
        // this recurses onto it; if synthesis reports 100 and this is the last segment, it posts
        // 105 with a warning. Otherwise it returns and waits for onSynthesizeFlameEnd to call
        // again.
        if (FileUtils.getSize(this, path) == 0) {
            if (FileUtils.exists(getSegmentPath(currentSegment + 1)) && totalSegments > currentSegment) {
                // Asks the synthesizer to continue every continueSize segments while skipping;
                // with a continueSize of 5, currentSegment 1, 6 and 11 trigger continueSycn.
                if ((currentSegment - 1) % BaseSynthesizer.continueSize == 0) {
                    SynthesizerManage.instance(this).continueSycn();
                }
                playSegment(getSegmentPath(++currentSegment));
            } else if (SynthesizerManage.instance(this).mTotalBufferProgress == 100
                    && totalSegments == currentSegment) {
                Message msg = new Message();
                msg.obj = true;
                msg.what = 105;
                handler.sendMessage(msg);
            }
            return;
        }
        if (null != loadingDialog2) {
            loadingDialog2.dismissLoading();
        }
        // Marks playing only once the media player is prepared; on completion the next segment is
        // chosen with the same three-way rule as the skip path above.
        AudioPlayer.play(path, new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPlaying = true;
                mp.start();
            }
        }, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (FileUtils.exists(getSegmentPath(currentSegment + 1)) &&
                        totalSegments > currentSegment) {
                    currentSegment++;
                    playSegment(getSegmentPath(currentSegment));
                } else if (SynthesizerManage.instance(TTSActivity.this).mTotalBufferProgress == 100
                        && totalSegments == currentSegment) {
                    Message msg = new Message();
                    msg.obj = true;
                    msg.what = 105;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 107;
                    msg.obj = "正在合成...";
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void openTtsSettings() {
        // Keeps the generated files, since onDestroy deletes them only when deleteTempOnExit is
        // set, and the settings screen receives them through mTtsData. The singleton's mTtsData
        // must be non-null here.
        deleteTempOnExit = false;
        // 打开设置页面
        ExportItem data = SynthesizerManage.instance(this).mTtsData;
        data.volume = ttsData.volume;
        data.pitch = ttsData.pitch;
        data.speed = ttsData.speed;
        // Copies the current volume, pitch, speed and trimmed text into the singleton's data; the
        // pauses go in as the "start" and "end" extras.
        data.text = contentEdit.getText().toString().trim();
        Intent intent = new Intent();
        intent.setClass(TTSActivity.this, TTsSettingsActivity.class);
        intent.putExtra("key_tts_data", data);
        intent.putExtra("start", leadingPauseSeconds);
        intent.putExtra("end", trailingPauseSeconds);
        startActivity(intent);
        // Stops preview playback after the settings screen is launched, so no audio keeps playing
        // behind it.
        stopPlayback();
    }

    /**
     * Show edit tips.
     */
    private void showEditTips() {
        // Records that the tip was shown through setEditTipShown; the title click dismisses any
        // previous tip before calling this.
        tipDialog = new DialogCallback(this, R.style.edittip_dlgalpha_anim);
        tipDialog.setCancelable(true);
        tipDialog.setTitle("编辑技巧");
        tipDialog.show(getString(R.string.tts_edit_tps), getString(R.string.dialog_common_i_know));
        AppPrefs.getInstance().setEditTipShown();
    }

    private void refreshAnchor() {
        // Normalizes the stored voice before it is displayed: hidden "xzs"/"yzs" voices and
        // unsupported "sbc" voices fall back to "al_sijia".
        if (!showYzs) {
            String id = AppPrefs.getInstance().getVoicePersonId();
            if (id.contains("xzs") || id.contains("yzs")) {
                AppPrefs.getInstance().setVoicePersonId("al_sijia");
            }
        }
        if (!AnalyticsHelper.getInstance(this).isSupported() && AppPrefs.getInstance().getVoicePersonId().contains("sbc")) {
            AppPrefs.getInstance().setVoicePersonId("al_sijia");
        }
        String name = AppPrefs.getInstance().getVoicePersonName();
        // A stored name that differs from the displayed one means the voice changed elsewhere, so
        // the segments already synthesized are discarded and the speed is reset to 50.
        if (!name.equals(anchorNameText.getText())) {
            // 发音人切换了
            resetSynthesizer();
            AppPrefs.getInstance().setVoiceSpeed(50);
        }
        if (AppPrefs.getInstance().isChanged()) {
            // isChanged also forces a fresh synthesis by clearing the buffer progress and segment
            // count.
            SynthesizerManage.instance(this).mTotalBufferProgress = 0;
            totalSegments = 0;
            AppPrefs.getInstance().setVoiceSpeed(50);
        }
        // Icon choice: a remote icon URL from the anchor found by id is loaded with a placeholder;
        // otherwise the local resource of the anchor found by name is used, and -1 or an unknown
        // name falls back to the default image.
        if (AnchorManager.instance().getAnchorByName(name) != null) {
            Anchor a = AnchorManager.instance().getAnchorById(AppPrefs.getInstance().getVoicePersonId());
            if (a == null || StringUtils.isEmpty(a.getDetail().getAnchor().getIcon())) {
                int res = AnchorManager.instance().getAnchorByName(name).getIcon();
                if (-1 != res) {
                    anchorImage.setImageResource(res);
                } else {
                    anchorImage.setImageResource(R.mipmap.woman_1);
                }
            } else {
                ImageLoader loader = ImageLoader.with(TTSActivity.this);
                loader.placeholder(R.mipmap.woman_1);
                loader.load(a.getDetail().getAnchor().getIcon());
                loader.into(anchorImage);
            }
        } else {
            anchorImage.setImageResource(R.mipmap.woman_1);
        }
        anchorNameText.setText(name);
        showMusicName(AppPrefs.getInstance().getBackgroundMusicName());
        updateMusicList();
        speedText.setText(getSpeedLabel());
    }

    private void startSynthesize() {

        hideKeyboard(TTSActivity.this);

        isStopping = false;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        checkText(contentEdit.getText().toString(), new TextCheckCallback() {

                            @Override
                            public void onResult(int code, List<String> wordFilters, final String realBad) {
                                LogUtils.log("0 == result ::" + (code == 0));
                                if (code == 0) {
                                    Message msg = new Message();
                                    msg.what = 107;
                                    msg.obj = "正在合成...";
                                    handler.sendMessage(msg);
                                    if (!SynthesizerManage.instance(TTSActivity.this).isComplete) {
                                        // 不完整
                                        LogUtils.log("删除末段111  mTotalFrame=="
                                                + totalSegments);
                                        // The segment after the last finished one may be half
                                        // written, e.g. totalSegments 4 deletes the file for index
                                        // 5.
                                        FileUtils.delete(getSegmentPath(totalSegments + 1));
                                    }
                                    startSynthesizer(true);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            DialogUtils.showTip(TTSActivity.this, new
                                                    DialogCallback.Listener() {
                                                        @Override
                                                        public void onConfirm() {

                                                        }

                                                        @Override
                                                        public void onCancel() {

                                                        }
                                                    }, getString(R.string.sensitivity_remind
                                            ) + "\n" + realBad);
                                        }
                                    });

                                }
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startSynthesizer(boolean isContinue) {
        // Estimates duration and tick count from the voice and text length to drive the 106
        // progress loop, which starts after 1 s. The listener is set before start so that no
        // callback is missed; isContinue is true from the preview path and false from compose.
        SynthesizerManage.instance(this).isMulti = false;
        tickCount = 0;
        String voiceId = AppPrefs.getInstance().getVoicePersonId();
        totalDuration = AppUtil.getDuration(voiceId, ttsData.text.length());
        maxTicks = AppUtil.getTicks(voiceId, ttsData.text.length());
        handler.sendEmptyMessageDelayed(106, 1000);
        SynthesizerManage.instance(this).isContinue = isContinue;
        SynthesizerManage.instance(this).setSynthesizerManageListener(this);
        SynthesizerManage.instance(this).start(ttsData);
    }

    private void resetSynthesizer() {
        // Returns the singleton to an empty state by clearing the task id, progress and flags,
        // cancelling, and deleting the temp segments and raw PCM, so the next play or compose
        // starts from scratch. The text watcher, voice or speed changes and failures call it.
        if (isPlaying) {
            handler.sendEmptyMessage(103);
            SynthesizerManage.instance(this).pauseSpeaking();
        }
        SynthesizerManage.instance(this).mTaskId = "";
        SynthesizerManage.instance(this).mTotalBufferProgress = 0;
        SynthesizerManage.instance(this).isWorking = false;
        SynthesizerManage.instance(this).isOnlySync = false;
        SynthesizerManage.instance(this).cancel();
        isCheckingContent = false;
        totalSegments = 0;
        FileUtils.delete(PathUtils.getTempDir());
        FileUtils.delete(SynthesizerManage.instance(this).getRawPcmFilePath());
    }

    private void togglePlay() {
        // Compose path; the branch depends on mTotalBufferProgress: 100 or more saves the PCM and
        // opens settings, 1-94 while working shows progress, not working checks the text and
        // starts or reuses a finished file, and anything else, while working at 0 or 95-99,
        // restarts synthesis.
        isStopping = true;
        if (isPlaying) {
            isPlaying = false;
            AudioPlayer.stop();
            if (audioPlayer != null) {
                audioPlayer.release();
            }
        }
        // A missing segment 0 means nothing usable was synthesized, so progress and the working
        // flag are cleared; an empty segment 0 triggers a full reset.
        if (!FileUtils.exists(getSegmentPath(0))) {
            SynthesizerManage.instance(this).mTotalBufferProgress = 0;
            SynthesizerManage.instance(this).isWorking = false;
        } else {
            if (FileUtils.getSize(this, getSegmentPath(0)) == 0) {
                resetSynthesizer();
            }
        }


        if (SynthesizerManage.instance(this).mTotalBufferProgress >= 100) {
            //合成完毕直接进入设置页面
            SynthesizerManage.instance(this).pauseSpeaking();
            SynthesizerManage.instance(this).savePcmFileAndDeleteSrcFile();
            SynthesizerManage.instance(this).cancel();
            openTtsSettings();
        } else if (SynthesizerManage.instance(this).mTotalBufferProgress >= 1
                && SynthesizerManage.instance(this).mTotalBufferProgress < 95
                && SynthesizerManage.instance(this).isWorking) {

            showProgressDialog();

            // The enclosing branch already requires isWorking, so this restart runs only when the
            // singleton reports isOver.
            if (!SynthesizerManage.instance(this).isWorking ||
                    SynthesizerManage.instance(this).isOver) {
                if (!SynthesizerManage.instance(this).isComplete) {
                    FileUtils.delete(getSegmentPath(totalSegments + 1));
                }
                SynthesizerManage.instance(this).pauseSpeaking();
                SynthesizerManage.instance(this).cancel();
                startSynthesizer(false);
            }
        } else if (!SynthesizerManage.instance(this).isWorking) {
            // With no synthesized file, a new synthesis is needed and the text must pass the
            // remote check first; an existing file is saved and reused as is.
            if (!FileUtils.exists(SynthesizerManage.instance(this).getSynthesizerFilePath())) {
                final String text = contentEdit.getText().toString();
                // The check is a network request, so it runs off the main thread; its verdict
                // comes back on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Returns 0 to allow and 1 to reject.
                            int isLegal = checkSensitiveWords(text);
                            if (isLegal == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startSynthesizer(false);
                                        showProgressDialog();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Activity activity = TTSActivity.this;
                                        DialogUtils.showTip(activity, new
                                                DialogCallback.Listener() {
                                                    @Override
                                                    public void onConfirm() {

                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                }, activity.getString(R.string.sensitivity_remind));
                                    }
                                });
                            }
                        } catch (Exception e) {
                            try {
                                // Failures are only logged, so no synthesis starts and no dialog
                                // appears.
                                LogUtils.e(tag, "Next step: " + e.getMessage());
                            } catch (Exception e2) {
                                LogUtils.e(tag, "String check exception: " +
                                        e2.getMessage());
                            }
                        }
                    }
                }).start();
            } else {
                SynthesizerManage.instance(this).savePcmFileAndDeleteSrcFile();
                openTtsSettings();
            }
        } else {
            startSynthesizer(false);
        }
    }


    private int checkSensitiveWords(String text) throws Exception {
        // Texts shorter than the configured minimum pass without a request. Each voice prefix maps
        // to one bit of the remote check flags (bd_ 0, tx_ 1, xzs_ 2, al_ 3, soft_ 4, sbc_ 5), and
        // a cleared bit or an unknown prefix passes. E.g. flags 8 check only "al_" voices; the
        // first matching prefix wins.
        int minLength = AnalyticsHelper.getInstance(this).getMinLength();
        if (text.length() < minLength) {
            LogUtils.d("sensitivityCheck", "Words to short, pass directly.");
            return 0;
        }

        // 如果当前的字符串和已经检测出非法的重复，直接返回非法
        if (!StringUtils.isEmpty(blockedWord) && text.contains(blockedWord)) {
            LogUtils.d(tag, "The same words, return illegal direct.");
            return 1;
        }

        int flags = AnalyticsHelper.getInstance(this).getCheckFlags();
        String anchor = AppPrefs.getInstance().getVoicePersonId();
        if (anchor.contains("bd_")) {
            if (0 == (flags & 1)) {
                return 0;
            }
        } else if (anchor.contains("xzs_")) {
            if (0 == (flags & 1 << 2)) {
                return 0;
            }
        } else if (anchor.contains("al_")) {
            if (0 == (flags & 1 << 3)) {
                return 0;
            }
        } else if (anchor.contains("tx_")) {
            if (0 == (flags & 1 << 1)) {
                return 0;
            }
        } else if (anchor.contains("soft_")) {
            if (0 == (flags & 1 << 4)) {
                return 0;
            }
        } else if (anchor.contains("sbc_")) {
            if (0 == (flags & 1 << 5)) {
                return 0;
            }
        } else {
            return 0;
        }


        String content;
        // Longer texts send only a random half, e.g. 9 chars send chars 0-3 or 4-8; the sample is
        // then capped at 5000 chars.
        if (text.length() > minLength) {
            int random = new Random().nextInt(2);
            if (random == 0) {
                content = text.substring(0, text.length() / 2);
            } else {
                content = text.substring(text.length() / 2, text.length());
            }
        } else {
            content = text;
        }
        if (content.length() > 5000) {
            content = content.substring(0, 5000);
        }


        // Client for the Aliyun content-moderation (Green) text scan in the cn-shanghai region;
        // the endpoint host can be replaced through the "ggjmly.green" system property.
        DefaultProfile profile = DefaultProfile.getProfile(
                "cn-shanghai", "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        DefaultProfile.addEndpoint("cn-shanghai", "cn-shanghai", "Green", System.getProperty("ggjmly.green", "green.cn-shanghai.aliyuncs.com"));
        IAcsClient client = new DefaultAcsClient(profile);
        TextScanRequest textScanRequest = new TextScanRequest();
        // 指定api返回格式
        textScanRequest.setAcceptFormat(FormatType.JSON);
        textScanRequest.setHttpContentType(FormatType.JSON);
        textScanRequest.setMethod(MethodType.POST);
        textScanRequest.setEncoding("UTF-8");
        textScanRequest.setRegionId("cn-shanghai");

        // One task with a random dataId, scanned under the "antispam" scene.
        List<Map<String, Object>> tasks = new ArrayList<>();
        Map<String, Object> task1 = new LinkedHashMap<>();
        task1.put("dataId", UUID.randomUUID().toString());

        // Removes pause tags, brackets and line breaks so that the markers do not affect the
        // verdict.
        content = content.replaceAll("\\[0.5秒]", "");
        content = content.replaceAll("\\[1秒]", "");
        content = content.replaceAll("\\[", "");
        content = content.replaceAll("]", "");
        content = content.replaceAll("\n", "");
        content = content.replaceAll("\r", "");

        task1.put("content", content.trim());
        tasks.add(task1);
        JSONObject data = new JSONObject();

        data.put("scenes", Arrays.asList("antispam"));
        data.put("tasks", tasks);

        textScanRequest.setHttpContent(data.toJSONString().getBytes("UTF-8"), "UTF-8", FormatType.JSON);
        // 设置连接超时3秒、读取超时6秒
        textScanRequest.setConnectTimeout(3000);
        textScanRequest.setReadTimeout(6000);
        try {
            // Rejects only when a scene result suggests "block" and its label contains one of the
            // '|'-separated blocked words from AnalyticsHelper. An empty word list, a non-block
            // result with no match, HTTP or JSON failures and non-200 codes all fall through to 0
            // (allowed).
            HttpResponse httpResponse = client.doAction(textScanRequest);
            if (httpResponse.isSuccess()) {
                JSONObject scrResponse = JSON.parseObject(new String(httpResponse.getHttpContent(), "UTF-8"));
                if (200 == scrResponse.getInteger("code")) {
                    JSONArray taskResults = scrResponse.getJSONArray("data");
                    for (Object taskResult : taskResults) {
                        if (200 == ((JSONObject) taskResult).getInteger("code")) {
                            JSONArray sceneResults = ((JSONObject) taskResult).getJSONArray("results");
                            for (Object sceneResult : sceneResults) {
                                String suggestion = ((JSONObject) sceneResult).getString("suggestion");
                                String label = ((JSONObject) sceneResult).getString("label");
                                String words = AnalyticsHelper.getInstance(this).getBlockedWords();
                                if (StringUtils.isEmpty(words)) {
                                    return 0;
                                }
                                String[] blockedWords = words.split("\\|");
                                LogUtils.w(tag, "String check result: " + sceneResults);
                                if ("block".equals(suggestion)) {
                                    for (String w : blockedWords) {
                                        if (label.contains(w)) {
                                            LogUtils.w(tag, "Block content.");
                                            // Saves the whole text, so this text and any text
                                            // containing it are refused by the shortcut above on
                                            // later calls.
                                            blockedWord = text;
                                            return 1;
                                        }
                                    }
                                    return 0;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void updateMaxLength() {
        // Sets the editor's length limit by tier: VIP, then free, then the default from
        // AnalyticsHelper; the "userinfo" refresh event reruns it.
        if (VipManager.getInstance().isVip()) {
            maxTextLength = AnalyticsHelper.getInstance(this).getVipMaxLength();
        } else if (VipManager.getInstance().isFree()) {
            maxTextLength = AnalyticsHelper.getInstance(this).getFreeMaxLength();
        } else {
            maxTextLength = AnalyticsHelper.getInstance(this).getDefaultMaxLength();
        }
    }

    private void startSync() {
        // Preview entry: resets playback to segment 0, strips the edge pauses from ttsData.text,
        // then runs the check and synthesis.
        ttsData.anchorName = AppPrefs.getInstance().getVoicePersonName();
        currentSegment = 0;
        parsePauseTags();
        startSynthesize();
    }

    private void parsePauseTags() {
        // Group 1 of each marker is its number of seconds and must parse as a float. Markers are
        // stripped from the front in order, then from the back in reverse, stopping at the first
        // one not at the edge. E.g. "[1秒][0.5秒]你好[2秒]" leaves "你好" with leading 1.5 and trailing
        // 2; the +3 removes "[", "秒" and "]".
        List<String> markers = new ArrayList<>();
        Matcher matcher = PatternUtils.getPattern(ttsData.text);
        while (matcher.find()) {
            markers.add(matcher.group(1));
        }
        String t = ttsData.text;
        leadingPauseSeconds = 0;
        trailingPauseSeconds = 0;
        for (int i = 0; i < markers.size(); i++) {
            if (t.startsWith("[" + markers.get(i) + "秒]")) {
                t = t.substring(markers.get(i).length() + 3);
                leadingPauseSeconds += Float.parseFloat(markers.get(i));
            } else {
                break;
            }
        }
        for (int i = markers.size() - 1; i > -1; i--) {
            if (t.endsWith("[" + markers.get(i) + "秒]")) {
                t = t.substring(0, t.length() - markers.get(i).length() - 3);
                trailingPauseSeconds += Float.parseFloat(markers.get(i));
            } else {
                break;
            }
        }
        ttsData.text = t;
    }

    /** TextInputActivity's result: 101 for ok or back, 102 for play, each with the caret's "position". */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The caret is clamped to the new length, e.g. position 50 on a 30-char text goes to 30;
        // setting the text runs the watcher, which resets synthesis.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 101 || resultCode == 102) {
            contentEdit.setText(AppContextHolder.getSavedText());
            contentEdit.setSelection(Math.min(data.getIntExtra("position", 0), contentEdit.length()));
            if (resultCode == 102) onClick(playButton);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopPlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                if (null != tipDialog) {
                    tipDialog.dismiss();
                }
                showEditTips();
                break;
            case R.id.m_insert_tv:
                // Inserts the current pause tag, set from the slider or the default, at the caret.
                int currentPos = contentEdit.getSelectionStart();
                contentEdit.getText().insert(currentPos, pauseTag);
                break;
            case R.id.back:
                SynthesizerManage.instance(this).cancel();
                AudioPlayer.stop();
                if (audioPlayer != null) {
                    audioPlayer.release();
                }
                // Only this exit path marks the generated files for deletion in onDestroy.
                deleteTempOnExit = true;
                stopPlayback();
                finish();
                break;
            case R.id.polyphonic_tv:
                String text = contentEdit.getText().toString().trim();
                if (!StringUtils.isNotEmpty(text)) {
                    ToastUtils.show(this, "请输入内容");
                    return;
                }
                Intent intent = new Intent(this, PolyphonicActivity.class);
                intent.putExtra("input", text);
                startActivity(intent);
                break;
            case R.id.single_tv:
                text = contentEdit.getText().toString().trim();
                if (!StringUtils.isNotEmpty(text)) {
                    ToastUtils.show(this, "请输入内容");
                    return;
                }
                intent = new Intent(this, SingleSyncActivity.class);
                intent.putExtra("input", text);
                intent.putExtra("data", ttsData);
                startActivity(intent);
                break;
            case R.id.content:
                // The full-screen input edits the saved text; its result comes back in onActivityResult.
                AppContextHolder.saveText(contentEdit.getText().toString());
                intent = new Intent(this, TextInputActivity.class);
                intent.putExtra("position", contentEdit.getSelectionStart());
                startActivityForResult(intent, 101);
                break;
            case R.id.select_music:
                // 选择背景音乐
                isStopping = true;
                handler.sendEmptyMessage(108);
                startActivity(new Intent(TTSActivity.this, SelectMusicActivity.class));

                break;
            case R.id.select_anchor:
                // 选择发音人
                handler.sendEmptyMessage(103);
                startActivity(new Intent(TTSActivity.this, AnchorActivity.class));
                break;
            case R.id.change_speed:
                handler.sendEmptyMessage(103);
                SpeedActivity.start(this);
                break;
            case R.id.m_delete_iv:
                if (!StringUtils.isEmpty(contentEdit.getText().toString())) {
                    DialogUtils.showConfirm(TTSActivity.this, "温馨提示", "是否要清除文本？", "清除", "取消", new DialogCallback.Listener() {
                        @Override
                        public void onConfirm() {
                            contentEdit.setText("");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                break;
            case R.id.m_compose_tv:
                // Marks compose as the pending action so that confirming the remaining-characters
                // dialog continues to settings. Login is required, and background music requires
                // VIP.
                pendingAction = 1;
                if (!UserSession.getInstance(this).isLogin()) {
                    AppUtil.openLogin(this);
                    return;
                }
                if (AppPrefs.getInstance().isBackgroundMusicEnabled() && !VipManager.getInstance().isVip()) {
                    new JoinVipDialog(TTSActivity.this).show();
                    return;
                }
                ttsData.text = contentEdit.getText().toString().trim();
                ttsData.textLength = ttsData.text.length();
                ttsData.anchorName = AppPrefs.getInstance().getVoicePersonName();
                handler.removeMessages(105);
                handler.removeMessages(104);

                if (!StorageUtils.isAvailable()) {
                    Toast.makeText(this, "存储卡加载异常，请检查后重试", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StorageUtils.getAvailableSize(StorageUtils.getStoragePath()) <= 0) {

                    Toast.makeText(this, "存储卡空间不足，请检查后重试", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!StringUtils.isNotEmpty(contentEdit.getText().toString().trim())) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // Synthesis-only mode is chosen when no segment files exist and the text is
                    // shorter than the limit, e.g. a limit of 3000 and 1200 chars with an empty
                    // temp dir give true.
                    if (FileUtils.listFiles(PathUtils.getTempDir()).size() == 0 &&
                            ttsData.text.length() < AnalyticsHelper.getInstance(this).getMaxLength()) {
                        SynthesizerManage.instance(this).isOnlySync = true;
                    } else {
                        SynthesizerManage.instance(this).isOnlySync = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Stops other audio in the app through an RxBus event and the player service, and
                // sets "loop_index" to -1, before composing.
                RxBus.get().post("refresh", new RefreshEvent("stop_play"));
                stopService(new Intent(this, PlayerService.class));
                Prefs.put(this, "loop_index", -1);
                parsePauseTags();

                togglePlay();
                break;

            case R.id.play:
            case R.id.m_play_tv:
                // Ignores taps within 1000 ms of the previous one so that playback is not toggled
                // twice.
                if (AppUtil.isFastClick(1000)) {
                    ToastUtils.show(this, "请不要快速点击");
                    return;
                }
                if (!UserSession.getInstance(this).isLogin()) {
                    AppUtil.openLogin(this);
                    return;
                }
                pendingAction = 0;
                hideKeyboard(TTSActivity.this);
                ttsData.text = contentEdit.getText().toString().trim();
                ttsData.textLength = ttsData.text.length();
                ttsData.anchorName = AppPrefs.getInstance().getVoicePersonName();

                // Clears delayed start, stop and finish messages from an earlier run so that none
                // of them fires during this one.
                handler.removeMessages(102);
                handler.removeMessages(103);
                handler.removeMessages(105);
                handler.removeMessages(104);

                if (!StringUtils.isNotEmpty(contentEdit.getText().toString().trim())) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
                    return;
                }
                // Starts when neither playing nor synthesizing; otherwise the same button stops
                // everything.
                if (!isPlaying && !SynthesizerManage.instance(this).isWorking) {
                    RxBus.get().post("refresh", new RefreshEvent("stop_play"));
                    stopService(new Intent(this, PlayerService.class));
                    Prefs.put(this, "loop_index", -1);
                    // Non-VIP users with background music get a trial: after the dialog's action,
                    // only the first getTrialLength() chars are synthesized, e.g. a trial of 300
                    // on 1000 chars sends 300.
                    if (AppPrefs.getInstance().isBackgroundMusicEnabled()) {
                        if (!VipManager.getInstance().isVip()) {
                            TextLimitDialog dialog = new TextLimitDialog(this);
                            dialog.setText(contentEdit.getText().toString().trim());
                            dialog.setCallback(new ActionCallback() {
                                @Override
                                public void onAction() {
                                    int length = AnalyticsHelper.getInstance(TTSActivity.this).getTrialLength();
                                    String content = contentEdit.getText().toString().trim();
                                    if (content.length() > length) {
                                        ttsData.text = content.substring(0, length);
                                    } else {
                                        ttsData.text = content;
                                    }
                                    ttsData.textLength = ttsData.text.length();
                                    startSync();
                                }
                            });
                            dialog.show();
                            return;
                        } else {
                            ttsData.text = contentEdit.getText().toString().trim();
                            ttsData.textLength = ttsData.text.length();
                        }
                    } else {
                        ttsData.text = contentEdit.getText().toString().trim();
                        ttsData.textLength = ttsData.text.length();
                    }
                    startSync();
                } else {
                    isPlaying = false;
                    SynthesizerManage.instance(this).cancel();
                    AudioPlayer.stop();
                    if (audioPlayer != null) {
                        audioPlayer.release();
                    }
                    playButton.setText(R.string.click_play);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData writes to anchorNameText and other
        // views found there; the maximum length is set before initViews so that the restored text
        // is truncated correctly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.title_layout);
        immersionBar.statusBarDarkFont(true);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.keyboardEnable(true);
        immersionBar.keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        immersionBar.setOnKeyboardListener(new OnKeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                // While the keyboard is up, the delay panel with the pause slider replaces the
                // synthesis panel; when it closes, the default half-second tag comes back.
                if (isPopup) {
                    isKeyboardShown = true;
                    ttsPanel.setVisibility(View.GONE);
                    delayPanel.setVisibility(View.VISIBLE);
                } else {
                    if (isKeyboardShown) {
                        pauseTag = "[0.5秒]";
                        isKeyboardShown = false;
                        ttsPanel.setVisibility(View.VISIBLE);
                        delayPanel.setVisibility(View.GONE);
                    }
                }
            }
        });
        immersionBar.init();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RxBus.get().register(this);
        AnalyticsHelper.getInstance(this).initData();

        uploadId = getIntent().getIntExtra("uploadId", 0);

        updateMaxLength();

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Stops all audio and synthesis; the generated files recorded in mTtsData are deleted only
        // when the back button set deleteTempOnExit.
        handler.removeMessages(102);
        handler.removeMessages(103);
        SynthesizerManage.instance(this).cancel();
        AudioPlayer.stop();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        scheduleStop(false);
        if (deleteTempOnExit) {
            ExportItem data = SynthesizerManage.instance(this).mTtsData;
            if (null != data) {
                if (StringUtils.isNotEmpty(data.filePath)) {
                    File file = new File(data.filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                if (StringUtils.isNotEmpty(data.tempPath)) {
                    File file = new File(data.tempPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                if (StringUtils.isNotEmpty(data.outputPath)) {
                    File file = new File(data.outputPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }

            }
        }
        // Unregisters from RxBus, as registered in onCreate, so that no refresh events arrive
        // after destroy.
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Saves the editor text under "cache" so that restoreCachedText can bring it back on the
        // next start.
        Prefs.put(this, "cache", contentEdit.getText().toString());
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        if (action.equals("anchor")) {
            refreshAnchor();
        } else if (action.equals("speed")) {
            String s = getSpeedLabel();
            if (!s.equals(speedText.getText().toString())) {
                resetSynthesizer();
            }
            speedText.setText(s);
        } else if (action.equals("music")) {
            showMusicName(AppPrefs.getInstance().getBackgroundMusicName());
            updateMusicList();
            currentSegment = 0;
        } else if (action.equals("save_file")) {
            resetSynthesizer();
            SynthesizerManage.instance(this).cancel();
        } else if (action.equals("vip")) {
            if (!isPlaying) {
                resetSynthesizer();
            }
        } else if (action.equals("userinfo")) {
            updateMaxLength();
        } else if (action.equals("muiltInput")) {
            resetSynthesizer();
            restoreCachedText();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAnchor();
        MobclickAgent.onResume(this);
    }


    @Override
    public void onSynthesizeBufferProgress(final int progress) {
        if (isFinishing()) {
            return;
        }
        this.runOnUiThread(new Runnable() {
            public void run() {// 显示进度,更新界面
                if (isStopping) {
                    if (progressDialog != null) {
                        handler.removeMessages(106);
                        progressDialog.setProgress(0);
                        progressDialog.setProgress(100, progress);
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onSynthesizeRange(int source, int amount) {

    }

    @Override
    public void onSynthesizePause() {

    }

    @Override
    public void onSynthesizePlayProgress(int progress) {

    }

    @Override
    public void onSynthesizeFile(ExportItem params, int range) throws IOException {

    }

    @Override
    public void onSynthesizeCombine(int status) {
        if (status == 1) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (null != loadingDialog2) {
                loadingDialog2.dismiss();
            }
            loadingDialog2 = null;
            Message msg = new Message();
            msg.what = 107;
            msg.obj = "音频生成中...";
            handler.sendMessage(msg);
        } else {
            if (null != loadingDialog2) {
                loadingDialog2.dismiss();
            }
            loadingDialog2 = null;
        }
    }

    @Override
    public void onSynthesizeEnd(final int code, final String msg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (code == 11111) {
                        handler.removeMessages(107);
                        if (null != loadingDialog2) {
                            loadingDialog2.dismissLoading();
                        }

                        if (ttsData.chargeByCharacters) {

                            AppUtil.showDialog(TTSActivity.this,
                                    "试听额度已用尽,如要试听请购买字符！", "取消", "购买", new DialogClickListener() {
                                        @Override
                                        public void onSelect(int which) {
                                            if (which == 1) {
                                                startActivity(new Intent(TTSActivity.this,
                                                        CharacterActivity.class));
                                            }
                                        }
                                    });
                        } else {
                            AppUtil.showDialog(TTSActivity.this, "试听额度已用尽,如要试听请开通VIP！",
                                    "取消", "购买",
                                    new DialogClickListener() {
                                        @Override
                                        public void onSelect(int which) {
                                            if (which == 1) {
                                                startActivity(new Intent(TTSActivity.this,
                                                        ChargeActivity.class));
                                            }
                                        }
                                    });
                        }
                    } else if (code == 100055) {
                        handler.removeMessages(107);
                        if (null != loadingDialog2) {
                            loadingDialog2.dismissLoading();
                        }
                        AppUtil.showDialog(TTSActivity.this, msg, "取消", "购买",
                                new DialogClickListener() {
                                    @Override
                                    public void onSelect(int which) {
                                        if (which == 1) {
                                            Intent intent = new Intent(TTSActivity.this, CharacterActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                    } else if (code != 0) {
                        isPlaying = false;
                        if (null != loadingDialog2) {
                            loadingDialog2.dismissLoading();
                        }
                        handler.removeMessages(107);

                        final String s = StringUtils.isEmpty(msg) ? "合成异常，请检查网络后重试或者切换其他发音人后重试！" : msg;


                        new AlertDialog.Builder(TTSActivity.this, R.style.DialogStyle)
                                .setTitle(null)
                                .setMessage(s)
                                .setPositiveButton(getString(R.string.OK), new
                                        DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                onSynthesizePause();
                                                SynthesizerManage.instance(TTSActivity.this)
                                                        .cancel();
                                                resetSynthesizer();
                                            }
                                        }).show();

                    } else {
                        if (code == 0) {
                            SynthesizerManage.instance(TTSActivity.this).mTotalBufferProgress = 100;
                            SynthesizerManage.instance(TTSActivity.this).savePcmFileAndDeleteSrcFile();
                            // Stops here while the remaining-characters dialog is up; its OK
                            // button continues to settings for compose rounds.
                            if (showRemainingDialogIfNeeded()) {
                                return;
                            }
                            // Only the compose path (isStopping) moves on to settings
                            // automatically; preview rounds keep playing.
                            if (isStopping) {
                                openTtsSettings();
                            }
                            if (null != progressDialog) {
                                progressDialog.dismiss();
                            }
                        } else {
                            showRemainingDialogIfNeeded();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onSynthesizeFlameEnd(int frame, String path) {
        totalSegments = frame;
        if (!isStopping && !AudioPlayer.isPlaying() && currentSegment < totalSegments) {
            playSegment(getSegmentPath(++currentSegment));
        }
    }

    @Override
    public void onSynthesizePlaying() {
        if (null != loadingDialog2) {
            loadingDialog2.dismissLoading();
        }
        if (!isPlaying && !isStopping && !isFinishing()) {
            isPlaying = true;
            handler.sendEmptyMessage(102);
        }
    }

    @Override
    public void onSynthesizeFailed(String code) {
        LogUtils.log("code = " + code);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        //取消加载动画
        if (null != loadingDialog2) {
            loadingDialog2.dismiss();
        }

        if (NetworkClient.isNetworkError(code)) {
            SynthesizerManage.instance(this).cancel();
        }
        resetSynthesizer();
    }

    @Override
    public void onProgressStop() {
        progressText.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(int progress) {
        int value = progress > 97 ? 100 : progress;
        progressText.setVisibility(View.VISIBLE);
        float seconds = AppUtil.divide(value + "", "10", 2);

        pauseTag = "[" + AppUtil.formatDecimal
                ("#.##", seconds + "") + "秒]";
        if (seconds < 10) {
            progressText.setText("停顿" + AppUtil
                    .formatDecimal
                            ("0.0", seconds + "")
                    + "秒");
        } else {
            progressText.setText("停顿10秒");
        }
    }

    void initViews() {
        // Wires every clickable view to onClick, then attaches the text watcher before initText so
        // that the restored text is counted and truncated.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.select_music).setOnClickListener(this);

        anchorImage = (CircleImageView) findViewById(R.id.m_anchor_iv);
        anchorNameText = (TextView) findViewById(R.id.anchor_name);
        speedText = (TextView) findViewById(R.id.speed);
        findViewById(R.id.select_anchor).setOnClickListener(this);
        findViewById(R.id.change_speed).setOnClickListener(this);
        findViewById(R.id.m_delete_iv).setOnClickListener(this);
        findViewById(R.id.single_tv).setOnClickListener(this);
        findViewById(R.id.polyphonic_tv).setOnClickListener(this);
        ImageView favBtn = (ImageView) findViewById(R.id.tip);
        playButton = (TextView) findViewById(R.id.m_play_tv);
        composeButton = (TextView) findViewById(R.id.m_compose_tv);
        playButton.setText(R.string.click_play);
        playButton.setOnClickListener(this);
        composeButton.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.content);
        contentEdit.setOnClickListener(this);
        textSizeText = (TextView) findViewById(R.id.text_size);
        delayPanel = (LinearLayout) findViewById(R.id.delay_panel);
        ttsPanel = (RelativeLayout) findViewById(R.id.tts_panel);
        musicNameText = (TextView) findViewById(R.id.tts_music_name);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit makes synthesized audio stale, so playback is stopped, the text cached
                // and synthesis reset before the length check.
                if (isPlaying) {
                    handler.sendEmptyMessage(103);
                    SynthesizerManage.instance(TTSActivity.this).pauseSpeaking();
                }
                Prefs.put(TTSActivity.this, "cache", contentEdit.getText().toString());
                resetSynthesizer();
                String text = contentEdit.getText().toString();
                // Truncates to the tier limit, e.g. pasting 20050 chars with a limit of 20000
                // keeps 20000; the setText inside this method runs the watcher again with text
                // already within the limit.
                if (text.length() > maxTextLength) {
                    text = text.substring(0, maxTextLength);
                    contentEdit.setText(text);
                    DialogUtils.showTip(TTSActivity.this, null, "最多支持" + maxTextLength
                            + "字，您输入的字数超过最大字数，已经为您截断");
                }
                int length = text.length();
                textSizeText.setText("字数：" + length);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initText();
        textSizeText.setText("字数：" + contentEdit.getText().length());
        pauseView = (DelayTimeView) findViewById(R.id.pause);
        pauseView.setProgressListener(this);
        progressText = (TextView) findViewById(R.id.m_progress_tv);
        findViewById(R.id.m_insert_tv).setOnClickListener(this);
    }

    protected void updateMusicList() {
        // Resolves currentMusic from the stored track name: first the local list, then the remote
        // list, then a bundled free track as fallback, matching names without case. An empty name
        // clears the track and disables background music.
        ArrayList<MusicItem> items = MusicManager.getInstance(MyApplication.getInstance()).getList();
        ArrayList<MusicItem> remote = MusicManager.getInstance(MyApplication.getInstance()).getRemote();
        int size = items.size();
        String musicName = AppPrefs.getInstance().getBackgroundMusicName();
        boolean found = false;
        if (StringUtils.isNotEmpty(musicName) && !"".equals(musicName)) {
            for (int i = 0; i < size; i++) {
                MusicItem item = items.get(i);
                if (item.name.equalsIgnoreCase(musicName)) {
                    currentMusic = item;
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (int i = 0; i < remote.size(); i++) {
                    MusicItem item = remote.get(i);
                    if (item.name.equalsIgnoreCase(musicName)) {
                        currentMusic = item;
                        found = true;
                        break;
                    }
                }
            }
            if (!found && !StringUtils.isEmpty(musicName)) {
                MusicItem item = new MusicItem();
                item.name = "免费音乐";
                item.type = 0;
                item.source = MusicItem.Source.Raw;
                item.resId = R.raw.diamond;
                item.path = PathUtils.getMusicDir() + "diamond.mp3";
                currentMusic = item;
                musicNameText.setText("免费音乐");
                found = true;
            }
            if (!found) {
                currentMusic = null;
                AppPrefs.getInstance().setBackgroundMusicEnabled(false);
            } else {
                AppPrefs.getInstance().setBackgroundMusicEnabled(true);
            }
        } else {
            currentMusic = null;
            AppPrefs.getInstance().setBackgroundMusicEnabled(false);
        }
        if (currentMusic != null && currentMusic.path != null) {
            // The local-music preference holds "name;path"; when its name matches the current
            // track, its path replaces the track's path, so both parts must be present.
            String[] localExists = AppPrefs.getInstance().getLocalMusic().split(";");
            if (currentMusic.name.equals(localExists[0])) {
                currentMusic.path = localExists[1];
                File cache = new File(PathUtils.getCacheDir() + ".pcm");
                File cacheDir = new File(PathUtils.getCacheDir());
                if (cache.exists()) {
                    cache.delete();
                }
                if (cacheDir.exists()) {
                    // When the cache directory exists, it is converted into a .pcm file; otherwise
                    // the path is rebuilt in the music directory according to the track's source.
                    PcmConverter.convert(PathUtils.getCacheDir(), PathUtils.getCacheDir() + ".pcm", null);
                } else {
                    switch (currentMusic.source) {
                        case Store:
                            if (currentMusic.url.endsWith("mp3")) {
                                currentMusic.path = PathUtils.getMusicDir() + currentMusic.name + ".mp3";
                            } else {
                                currentMusic.path = PathUtils.getMusicDir() + currentMusic.name;
                            }
                            break;
                        case Local:
                            currentMusic.path = PathUtils.getMusicDir() + currentMusic.name + ".mp3";
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    void initData() {
        // Runs after initViews: reads the hidden-voice flag, refreshes the voice display and
        // clears leftover PCM, then sets the background music volume to 0.3.
        showYzs = (boolean) Prefs.get(this, "isShowYZS", false);
        refreshAnchor();
        SynthesizerManage.instance(this).clearPcmFile();
        audioPlayer = new BackgroundPlayer();
        audioPlayer.setVolume(0.3f);

        if (uploadId == 0) {
            ttsData = new ExportItem();
        } else {
            // Restoring a saved upload also restores its source and speed, turns background music
            // on and shows its voice name; the speed must be numeric.
            ttsData = ExportProgressManager.getInstance(this).queryByUploadId("" + uploadId);
            AppPrefs.getInstance().setSource(ttsData.source);
            AppPrefs.getInstance().setBackgroundMusicEnabled(true);
            AppPrefs.getInstance().setVoiceSpeed(Integer.parseInt(ttsData.speed));
            anchorNameText.setText(ttsData.anchorName);
        }

        // Hands the current item to VipManager so that it works on the same ttsData object this
        // screen changes.
        VipManager.getInstance().setTtsData(ttsData);

    }

}
