/*
 * Mixes a speech PCM file with background music into one raw 16-bit PCM output file on a worker
 * started by startMix, and reports the result through a MixTask listener. run first fixes the
 * expected length with calcTotalTime, then lets checkBgmDuration swap mBgmPath for a repeated copy
 * of the music when the music is too short. It then writes 16000-byte (half-second) blocks: music
 * alone for the opening pause, speech over lowered music for each repetition with fades and
 * music-only gaps between, and an optional music tail. cacel only sets a flag that run reads, and
 * the fade helpers rescale music blocks in place.
 */
package com.my.ggjmly.bl.tts;

import com.my.ggjmly.MyApplication;
import com.my.ggjmly.common.permission.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import audio.mixer.ExportHelperFactory.ExportProgressManager;
import audio.mixer.ExportHelperFactory.Export.EventTracker;
import audio.mixer.ExportHelperFactory.Export.ExportHelperFactory;
import audio.mixer.ExportHelperFactory.Export.MixTask;
import audio.mixer.ExportHelperFactory.Export.MixTask.Listener;
import audio.mixer.ExportHelperFactory.PathUtil.ResourcePath;

public class WorkSaveThread extends MixTask {

    /**
     * Gain that music keeps under speech when lowering is on, so 0.8 volume becomes 0.24.
     */
    private static final float FADE_REDUCE = 0.3f;
    private static final float FADE_BASE = 1.0F;

    /**
     * Raw speech PCM; run reopens it for each repetition.
     */
    private String mTtsPath;
    /**
     * Starts as the music source and may be replaced by checkBgmDuration with the path of a
     * repeated copy; it is always read together with mRawId through AppUtil.openStream.
     */
    private String mBgmPath;
    /**
     * Set by the constructor, then replaced by the listener given to startMix.
     */
    private Listener mListener;
    /**
     * Number of times the speech is played; with 1 there is no gap and only the closing fade-out
     * follows.
     */
    private int mLoopTimes;
    /**
     * Gap between speech repetitions in seconds, written as mLoopIntvl * 2 half-second blocks.
     */
    private int mLoopIntvl;
    /**
     * In whole seconds, written as mPlayDelay * 2 half-second blocks.
     */
    private int mPlayDelay;// 合成语音前停顿
    /**
     * In whole seconds, written after the last fade-out block.
     */
    private int mBgmMoreDur;// bgm比合成语音加上停顿之后的长度更长
    private int mRawId;
    private String mOutPath;
    private float mBgmVolRatio;
    private float mTTsVolRatio;
    /**
     * Speech length in milliseconds, the unit calcTotalTime adds it in.
     */
    private double mTtsDur;
    /**
     * Expected output length in milliseconds; set by calcTotalTime and needed by checkBgmDuration
     * and run.
     */
    private double mTotalDur;
    private float mTxtBgmVolRatio;// 纯文字合成模式下的背景音乐音量，这时有可能会降低音量
    /**
     * Read by run only at the top of each outer pass.
     */
    private boolean mCancel;
    private boolean mBgmVolDecrease;// 纯文字合成模式是否降低背景音量
    private boolean mPlayBgToEnd;// 是否播放到结束


    public WorkSaveThread(String ttsPath,
                          String bgmPath,
                          int rawId,
                          int loopTimes,
                          int loopIntvl,
                          int playDelay,
                          int bgmMoreDur,
                          String outPath,
                          float bgmVolRatio,
                          float ttsVolRatio,
                          MixTask.Listener listener,
                          double ttsDuration,
                          boolean bgmVolDecrease,
                          boolean playBgToEnd) {
        mTtsPath = ttsPath;
        mLoopTimes = loopTimes;
        mLoopIntvl = loopIntvl;
        mPlayDelay = playDelay;
        mBgmMoreDur = bgmMoreDur;
        mRawId = rawId;
        mOutPath = outPath;
        mBgmVolRatio = bgmVolRatio;
        mTTsVolRatio = ttsVolRatio;
        mBgmPath = bgmPath;
        mListener = listener;
        mTtsDur = ttsDuration;
        mBgmVolDecrease = bgmVolDecrease;
        mPlayBgToEnd = playBgToEnd;

        // Lowering applies only while speech plays; the pause, gaps and tail use the full
        // mBgmVolRatio.
        if (bgmVolDecrease) {
            mTxtBgmVolRatio = mBgmVolRatio * FADE_REDUCE;
        } else {
            mTxtBgmVolRatio = bgmVolRatio;
        }
    }

    @Override
    public void startMix(Listener listener) {
        // Clears any earlier cancel before the worker starts, so a cancelled task can be started
        // with a new listener.
        mListener = listener;
        mCancel = false;
        start();
    }

    @Override
    public void cacel() {
        mCancel = true;
    }

    @Override
    public void run() {
        FileInputStream ttsStream = null;
        InputStream bgmStream = null;
        FileOutputStream out = null;

        try {
            // Opened first so that a missing speech file fails with FileNotFoundException before
            // any output is created.
            ttsStream = new FileInputStream(mTtsPath);
            // 计算总时长
            calcTotalTime();
            // 检查bgm的长度是否足够，不够则循环拼接
            checkBgmDuration();

            // At 16000 samples per second and 2 bytes per sample there are 32 bytes per
            // millisecond, so 12500 ms gives 400000 bytes, 25 blocks.
            int total = (int) (mTotalDur * 32);

            File file = new File(mOutPath);
            if (file.exists()) {
                file.delete();
            }

            // Opened after checkBgmDuration, so it reads the repeated copy when one was made.
            bgmStream = AppUtil.openStream(mBgmPath, mRawId);
            ExportHelperFactory.durationOf(bgmStream.available(), 16, 16000);
            out = new FileOutputStream(mOutPath, false);

            // Each 16000-byte buffer holds 8000 16-bit samples, half a second of audio.
            byte[] bufferTts = new byte[16000];
            byte[] bufferBgm = new byte[16000];
            short[] shortBgmBuf = new short[8000];
            short[] shortBgmBuf1 = new short[8000];
            // Mixed in as the speech track wherever only music should be heard.
            byte[] bufferSilence = new byte[16000];
            for (int i = 0; i < 16000; ++i) {
                bufferSilence[i] = 0;
            }

            int numRead = 0;
            int count = 0;
            // Each pass writes the whole layout once and passes repeat while fewer than total
            // bytes are written; a zero total writes nothing yet still reports completion. A
            // cancel is only seen here, after the current pass.
            while (count < total && !mCancel) {
                int delaySeconds;
                if (mPlayDelay > 0) {
                    // The last half second of the pause is the fade-in block below, so playDelay 2
                    // gives 3 plain blocks plus 1 fade block, 2 seconds.
                    delaySeconds = mPlayDelay * 2 - 1;

                    // 停顿期间只播放bgm
                    for (int i = 0; i < delaySeconds; i++) {
                        bgmStream.read(bufferBgm);
                        ExportProgressManager.bytesToShorts(bufferBgm, bufferBgm.length, shortBgmBuf);
                        ExportProgressManager.bytesToShorts(bufferSilence, bufferSilence.length,
                                shortBgmBuf1);
                        out.write(EventTracker.toBytes(EventTracker.mixShorts(shortBgmBuf, mBgmVolRatio, shortBgmBuf1, mTTsVolRatio, shortBgmBuf1.length)));
                        numRead = bufferBgm.length;
                        count = count + numRead;
                    }

                    // 渐入
                    bgmStream.read(bufferBgm);
                    ExportProgressManager.bytesToShorts(bufferBgm, bufferBgm.length, shortBgmBuf);
                    // Moves the music from full level towards the lowered level just before speech
                    // begins.
                    fadeInData(shortBgmBuf);
                    out.write(EventTracker.toBytes(shortBgmBuf));
                    count = count + bufferBgm.length;
                }

                delaySeconds = 0;
                // delaySeconds is reused here as the index of the current speech repetition.
                while (delaySeconds < mLoopTimes) {
                    // Closing and reopening restarts the speech from its first byte for each
                    // repetition.
                    ttsStream.close();

                    ttsStream = new FileInputStream(mTtsPath);
                    numRead = ttsStream.read(bufferTts);

                    while (numRead > 0) {
                        if (numRead < 16000) {
                            // The short final speech chunk gets a music buffer of the same size so
                            // both tracks advance equally; a 6000-byte tail mixes 3000 samples.
                            byte[] buffer = new byte[numRead];
                            bgmStream.read(buffer);
                            ExportProgressManager.bytesToShorts(buffer, numRead, shortBgmBuf);
                            ExportProgressManager.bytesToShorts(bufferTts, numRead, shortBgmBuf1);
                            out.write(EventTracker.toBytes(EventTracker.mixShorts(shortBgmBuf, mTxtBgmVolRatio, shortBgmBuf1, mTTsVolRatio, numRead / 2)));
                            count = count + numRead;
                        } else {
                            bgmStream.read(bufferBgm);
                            ExportProgressManager.bytesToShorts(bufferBgm, bufferBgm.length, shortBgmBuf);
                            ExportProgressManager.bytesToShorts(bufferTts, bufferTts.length, shortBgmBuf1);
                            out.write(EventTracker.toBytes(EventTracker.mixShorts(shortBgmBuf, mTxtBgmVolRatio, shortBgmBuf1, mTTsVolRatio, shortBgmBuf1.length)));
                            count = count + numRead;
                        }

                        numRead = ttsStream.read(bufferTts);
                    }

                    // Every repetition but the last is followed by a gap; with mLoopIntvl 0 the
                    // next speech starts at once with the music still lowered.
                    if (delaySeconds < mLoopTimes - 1) {
                        int intervalIndex;

                        if (mLoopIntvl > 0) {
                            // 渐出
                            bgmStream.read(bufferBgm);
                            ExportProgressManager.bytesToShorts(bufferBgm, bufferBgm.length, shortBgmBuf);
                            // Brings the music back up from the lowered level once the speech
                            // ends.
                            fadeOutData(shortBgmBuf);

                            out.write(EventTracker.toBytes(shortBgmBuf));

                            count = count + bufferBgm.length;
                            // For mLoopIntvl 3 this is 4 blocks, which with the fade-out and
                            // fade-in blocks gives 6 half-seconds, 3 seconds.
                            int intervalCount = mLoopIntvl * 2 - 2;// 间隔的半秒块数，去掉渐出和渐入各一块
                            for (intervalIndex = 0; intervalIndex < intervalCount; intervalIndex++) {
                                bgmStream.read(bufferBgm);
                                ExportProgressManager.bytesToShorts(bufferBgm, bufferBgm.length, shortBgmBuf);
                                ExportProgressManager.bytesToShorts(bufferSilence, bufferSilence.length, shortBgmBuf1);
                                out.write(EventTracker.toBytes(EventTracker.mixShorts(shortBgmBuf, mBgmVolRatio, shortBgmBuf1, mTTsVolRatio, shortBgmBuf1.length)));

                                numRead = bufferBgm.length;
                                count = count + numRead;
                            }

                            // 渐入
                            bgmStream.read(bufferBgm);
                            ExportProgressManager.bytesToShorts(bufferBgm, bufferBgm.length, shortBgmBuf);
                            fadeInData(shortBgmBuf);

                            out.write(EventTracker.toBytes(shortBgmBuf));

                            count = count + bufferBgm.length;
                        }
                    } else {
                        // 渐出
                        bgmStream.read(bufferBgm);
                        ExportProgressManager.bytesToShorts(bufferBgm, bufferBgm.length, shortBgmBuf);
                        fadeOutData(shortBgmBuf);

                        out.write(EventTracker.toBytes(shortBgmBuf));

                        count = count + bufferBgm.length;
                    }

                    ++delaySeconds;
                }

                if (mBgmMoreDur > 0) {
                    // One half second of the tail is already covered by the preceding fade-out
                    // block, so 2 seconds gives 3 more blocks.
                    delaySeconds = mBgmMoreDur * 2 - 1;

                    for (int i = 0; i < delaySeconds; i++) {
                        // Stops the tail early once the music runs out.
                        if (bgmStream.read(bufferBgm) <= 0) {
                            break;
                        }
                        ExportProgressManager.bytesToShorts(bufferBgm, bufferBgm.length, shortBgmBuf);
                        ExportProgressManager.bytesToShorts(bufferSilence, bufferSilence.length, shortBgmBuf1);
                        out.write(EventTracker.toBytes(EventTracker.mixShorts(shortBgmBuf, mBgmVolRatio, shortBgmBuf1, mTTsVolRatio, shortBgmBuf1.length)));

                        numRead = bufferBgm.length;
                        count = count + numRead;
                    }
                } else if (mPlayBgToEnd) {
                    // Without a fixed tail, the rest of the music is played until read returns no
                    // bytes.
                    int num = bgmStream.read(bufferBgm);
                    while (num > 0) {
                        ExportProgressManager.bytesToShorts(bufferBgm, bufferBgm.length, shortBgmBuf);
                        ExportProgressManager.bytesToShorts(bufferSilence, bufferSilence.length, shortBgmBuf1);
                        out.write(EventTracker.toBytes(EventTracker.mixShorts(shortBgmBuf, mBgmVolRatio, shortBgmBuf1, mTTsVolRatio, shortBgmBuf1.length)));

                        num = bgmStream.read(bufferBgm);
                        count += num;
                    }
                }
            }

            if (mCancel) {
                File file1 = new File(mOutPath);
                // The partial output is only marked for removal when the JVM exits, so it stays on
                // disk until then.
                file1.deleteOnExit();
            } else {
                if (mListener != null) {
                    mListener.onComplete();
                }
            }

        } catch (FileNotFoundException fileException) {
            fileException.printStackTrace();
            if (mListener != null) {
                mListener.onError();
            }

        } catch (IOException ioException) {
            ioException.printStackTrace();
            if (mListener != null) {
                mListener.onError();
            }
        } finally {
            try {
                if (ttsStream != null) {
                    ttsStream.close();
                }

                if (bgmStream != null) {
                    bgmStream.close();
                }

                if (out != null) {
                    out.close();
                }

                // Only a file path ending in .bgmtmp, the suffix checkBgmDuration gives its copy,
                // is marked for deletion.
                if (ResourcePath.isFilePath(mBgmPath) && mBgmPath.endsWith(".bgmtmp")) {
                    File tmpFile = new File(mBgmPath);
                    tmpFile.deleteOnExit();
                }
            } catch (IOException ioExceptions) {
                ioExceptions.printStackTrace();
            }
        }
    }

    private void calcTotalTime() {
        // Seconds to milliseconds, matching mTtsDur.
        double delayDuration = mPlayDelay * 1000;
        // tts看是否重复
        mTotalDur = delayDuration + mTtsDur * mLoopTimes + (mLoopTimes - 1) * mLoopIntvl * 1000 + mBgmMoreDur * 1000;
    }

    private int getIntvlLen() {
        // Gap length in bytes at 32000 bytes per second, so 2 seconds gives 64000.
        return mLoopIntvl * 32000;
    }

    private void checkBgmDuration() throws IOException {
        InputStream inputStream = AppUtil.openStream(mBgmPath, mRawId);
        // The whole byte count reported by available() is taken as the music length.
        int byteCount = inputStream.available();
        inputStream.close();

        double bgmDuration = ExportHelperFactory.durationOf(byteCount, 16, 16000);
        if (bgmDuration < mTotalDur) {
            int repeatCount;
            InputStream inputStream2;
            FileOutputStream out;
            byte[] buffer;
            int numread;

            // Rounds up so the copy is at least as long as needed: 25000 ms over 10000 ms of music
            // gives 3 copies.
            repeatCount = (int) Math.ceil(mTotalDur / bgmDuration);
            if (repeatCount > 1) {
                String outPath = mTtsPath + ".bgmtmp";
                File file = new File(outPath);
                // Registered before writing so the temporary copy is removed when the JVM exits
                // even if writing fails.
                file.deleteOnExit();
                out = new FileOutputStream(file);
                buffer = new byte[16000];

                for (int index = 0; index < repeatCount; index++) {
                    // Each copy reopens the source, so the copies join end to end in the output
                    // file.
                    inputStream2 = AppUtil.openStream(mBgmPath, mRawId);
                    numread = inputStream2.read(buffer);
                    while (numread > 0) {
                        out.write(buffer, 0, numread);
                        numread = inputStream2.read(buffer);
                    }

                    inputStream2.close();
                }

                out.close();
                // Later opens in run now read the concatenated file; mRawId is still passed
                // alongside it.
                mBgmPath = outPath;
            }
        }
    }

    private float getPower(InputStream stream) throws IOException {
        float power = ExportHelperFactory.computePower(stream);
        // Closes the stream it is given, so the caller must not use it again.
        stream.close();
        return power;
    }

    /**
     * The gain runs from nearly 1.0 at the first sample to 0.3 at the last (it stays 1.0 when the
     * music is not lowered under speech), scaled by mBgmVolRatio. Results are clamped to the
     * 16-bit range before the cast so loud samples cannot wrap around. The array is changed in
     * place.
     */
    private void fadeInData(short[] data) {
        int singleLen = data.length;

        for (int i = 0; i < singleLen; i++) {
            // With lowering on and 8000 samples, sample 0 gets 1 - 0.7/8000 and the last sample
            // gets exactly 0.3.
            float multiple = FADE_BASE - (i + 1) * (mBgmVolDecrease ? FADE_BASE - FADE_REDUCE : 0F) / singleLen;
            int volume = (int) (data[i] * multiple * mBgmVolRatio);
            if (volume > Short.MAX_VALUE) {
                volume = Short.MAX_VALUE;
            }

            if (volume < Short.MIN_VALUE) {
                volume = Short.MIN_VALUE;
            }

            data[i] = (short) volume;
        }
    }

    /**
     * The gain runs from 0.3 at the first sample to 1.0 at the last (1.0 throughout when the music
     * is not lowered under speech), scaled by mBgmVolRatio and clamped like fadeInData. The array
     * is changed in place.
     */
    private void fadeOutData(short[] data) {
        int singleLen = data.length;

        for (int i = 0; i < singleLen; i++) {
            // The mirror of fadeInData: the first sample gets 0.3 plus 0.7/8000 and the last gets
            // exactly 1.0.
            float multiple = FADE_BASE - (singleLen - i - 1) * (mBgmVolDecrease ? FADE_BASE - FADE_REDUCE : 0F) / singleLen;
            int volume = (int) (data[i] * multiple * mBgmVolRatio);
            if (volume > Short.MAX_VALUE) {
                volume = Short.MAX_VALUE;
            }

            if (volume < Short.MIN_VALUE) {
                volume = Short.MIN_VALUE;
            }

            data[i] = (short) volume;
        }
    }

    private InputStream getBgmIs() throws IOException {
        // A raw resource is opened by mRawId, otherwise mBgmPath is read as a file.
        if (ResourcePath.isRawResource(mBgmPath)) {
            InputStream is = MyApplication.getInstance().getResources().openRawResource(mRawId);
            // Skips the 44-byte header a canonical WAV file begins with, leaving only PCM samples.
            is.skip(44);

            return is;
        } else {
            InputStream is = new FileInputStream(mBgmPath);
            is.skip(44);
            return is;
        }
    }

    /**
     * BGM原曲的整体增益系数
     */
    public static final float BGM_BASERATIO = 1.5F;
}
