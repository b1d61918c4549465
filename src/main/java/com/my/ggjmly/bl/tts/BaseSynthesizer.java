/*
 * Keeps the state of a text-to-speech run in public fields that subclasses read and change.
 * start() resets that state, picks the voice saved in AppPrefs, makes the temp dir and calls
 * initSpeechParams() then startSynthesizer(); further frames come through continueSynthesizer()
 * until end() joins the frame files and tells the listener. savePcmFileAndDeleteSrcFile() decodes
 * the joined mp3, so it belongs after end(). File names depend only on the frame index, so one run
 * at a time owns the temp dir.
 */
package com.my.ggjmly.bl.tts;

import android.content.Context;

import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.network.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Synthesizes a text frame by frame into mp3 files ("." + frame + ".mp3" in the temp dir) and
 * tells its listener how far it got. When every frame is there, end() joins them into one mp3
 * and savePcmFileAndDeleteSrcFile() turns that into the raw PCM the mixer works on.
 */
public abstract class BaseSynthesizer {

    /** Frames synthesized ahead of playback before the synthesizer waits for continueSycn(). */
    public static int continueSize = 3;

    public Context mContext;
    public SynthesizerManageListener mSynthesizerManageListener;
    public ExportItem mTtsData;
    public Anchor mAnchor;
    public String mText;
    public String mTaskId = "";
    /**
     * The frame to synthesize next; start() puts it back to 0.
     */
    public int mFrame;
    /**
     * writeLrc walks frames 0 to mTotalFrames-1 and writes nothing while this is 0.
     */
    public int mTotalFrames;
    public int mTotalBufferProgress;
    public int continueNum;
    public boolean isWorking;
    public boolean isCanceled;
    public boolean isMulti;
    public boolean isOnlySync;
    /**
     * While true, continueSynthesizer() requests no frame; cancel() clears it.
     */
    public boolean isOver;
    public boolean isReset;
    public boolean isComplete;
    public boolean isContinue;

    public interface SynthesizerManageListener {
        void onSynthesizeBufferProgress(int progress);

        void onSynthesizeRange(int source, int amount);

        void onSynthesizePause();

        void onSynthesizePlayProgress(int progress);

        void onSynthesizeFile(ExportItem params, int range) throws IOException;

        void onSynthesizeCombine(int status);

        void onSynthesizeEnd(int code, String msg);

        void onSynthesizeFlameEnd(int frame, String path);

        void onSynthesizePlaying();

        void onSynthesizeFailed(String code);
    }

    public BaseSynthesizer(Context context) {
        mContext = context;
    }

    public abstract void pauseSpeaking();

    public abstract void resumeSpeaking();

    public abstract void stopSpeaking();

    public abstract void continueSycn();

    /** Reads voice and speed and decides how the text is framed. */
    public abstract void initSpeechParams();

    /** Synthesizes frame mFrame (when working). */
    public abstract void startSynthesizer();

    /** Reports the characters a finished synthesis used. */
    public abstract void requestTextControl(String num);

    public void setSynthesizerManageListener(SynthesizerManageListener listener) {
        mSynthesizerManageListener = listener;
    }

    /** Starts synthesizing the text of the work from its first frame. */
    public void start(ExportItem ttsData) {
        mTtsData = ttsData;
        mText = ttsData.text;
        // Looked up by the voice id saved in AppPrefs, so a new choice applies from the next
        // start().
        mAnchor = AnchorManager.instance().getAnchorById(AppPrefs.getInstance().getVoicePersonId());
        // Every run flag is reset, so a cancelled or finished run leaves nothing behind for this
        // one.
        isCanceled = false;
        isWorking = false;
        isComplete = false;
        isOver = false;
        isReset = false;
        continueNum = 0;
        mFrame = 0;
        mTotalBufferProgress = 0;
        // Frame files are written here, so the dir must exist before the first frame.
        new File(PathUtils.getTempDir()).mkdirs();
        initSpeechParams();
        startSynthesizer();
    }

    /** Goes on with the next frame unless cancelled or waiting for playback. */
    public void continueSynthesizer() {
        // A cancelled or finished run neither requests a frame nor bumps continueNum.
        if (isCanceled || isOver) {
            return;
        }
        continueNum++;
        startSynthesizer();
    }

    public void cancel() {
        // Clearing isOver lets a later continueSynthesizer() go on again.
        isOver = false;
        isReset = false;
    }

    /** All frames are there: reports the characters, joins the frames and tells the listener. */
    public void end(HashMap<String, Object> param, int totalFrames) {
        // Reports the length of the whole text whatever the number of frames, e.g. 120 characters
        // gives "120".
        requestTextControl(String.valueOf(mText.length()));
        StringBuilder input = new StringBuilder();
        for (int i = 0; i < totalFrames; i++) {
            // Puts "|" between names, e.g. 3 frames give <temp>.0.mp3|<temp>.1.mp3|<temp>.2.mp3.
            input.append(i == 0 ? "" : "|").append(getFileName(i));
        }
        FFmepgManager.getInstance().combineMp3(input.toString(), getSynthesizerFilePath());
        // The files are joined even without a listener; only the callbacks are skipped.
        if (mSynthesizerManageListener != null) {
            mSynthesizerManageListener.onSynthesizeCombine(0);
            mSynthesizerManageListener.onSynthesizeEnd(0, "");
        }
    }

    /** The mp3 of this frame of the current text. */
    public String getFileName(int frame) {
        // The name starts with a dot, e.g. frame 2 gives <temp>.2.mp3.
        return PathUtils.getTempDir() + "." + frame + ".mp3";
    }

    /** The text of this frame as it was sent. */
    public String getFrameText(int frame) {
        return mText;
    }

    /**
     * Writes the lyric of the synthesized text: each frame's text at the time it starts, after a
     * leading pause of delayMs; a frame lasts as long as its decoded audio. False when it fails.
     */
    public boolean writeLrc(String path, long delayMs) {
        StringBuilder lrc = new StringBuilder();
        // One scratch file, overwritten for each frame and deleted after the loop.
        String pcm = PathUtils.getTempDir() + "frame.pcm";
        long start = delayMs;
        for (int i = 0; i < mTotalFrames; i++) {
            // Locale.US keeps a dot as the decimal mark; e.g. a start of 75500 ms gives
            // [01:15.50].
            lrc.append(String.format(Locale.US, "[%02d:%05.2f]%s\n", start / 60000, start % 60000 / 1000.0, getFrameText(i)));
            FFmepgManager.getInstance().mp3ToPcm(getFileName(i), pcm);
            // Divides by 32 bytes per millisecond, the rate of 16 kHz 16-bit mono; e.g. 64000
            // bytes advance the start by 2000 ms.
            start += new File(pcm).length() / 32;
        }
        FileUtils.delete(pcm);
        // With no frames the lyric file is never written and false comes back.
        return mTotalFrames > 0 && FileUtils.writeFile(path, lrc.toString(), false);
    }

    /** The text as it is sent: runs of white space (line breaks too) read as one space. */
    public String getSynText(String text, boolean trim) {
        // Null reads as ""; e.g. "a", two line breaks and "  b" become "a b".
        String t = text == null ? "" : text.replaceAll("\\s+", " ");
        return trim ? t.trim() : t;
    }

    /** The whole text's mp3, made by end(). */
    public String getSynthesizerFilePath() {
        return PathUtils.getTempDir() + "tts.mp3";
    }

    /** The whole text as 16 kHz mono PCM, made by savePcmFileAndDeleteSrcFile(). */
    public String getRawPcmFilePath() {
        return AnchorJsonParser.getCacheDir() + "tts.pcm";
    }

    /** Replaces the raw PCM file with the decoded synthesis and names it in the work. */
    public void savePcmFileAndDeleteSrcFile() {
        // Without a joined mp3, the existing PCM file and the work are left as they are.
        if (!FileUtils.exists(getSynthesizerFilePath())) {
            return;
        }
        // Deleting first means a failed decode leaves no PCM from an earlier text behind.
        clearPcmFile();
        FFmepgManager.getInstance().mp3ToPcm(getSynthesizerFilePath(), getRawPcmFilePath());
        if (mTtsData != null) {
            // mTtsData is null before the first start(), and then only the file is written.
            mTtsData.rawPcmFileName = getRawPcmFilePath();
        }
    }

    public void clearPcmFile() {
        FileUtils.delete(getRawPcmFilePath());
    }
}
