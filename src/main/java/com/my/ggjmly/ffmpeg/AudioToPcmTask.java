/*
 * Decodes audio into raw headerless PCM: signed 16-bit little-endian, mono, 16 kHz, so one second
 * of audio becomes 16000 samples × 2 bytes = 32000 bytes. The constructor stores the listener and
 * calls prepare to reset statistics and hook progress. It then hops to the main thread to launch
 * the command on the thread pool and forwards the return code and output to onComplete.
 */
package com.my.ggjmly.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;

public class AudioToPcmTask extends FFmpegTask {

    private String inputPath, outputPath;

    public AudioToPcmTask(String inputPath, String outputPath, FFmpegCallbacks.Listener listener) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.listener = listener;
        // 转换为 16kHz 单声道 PCM 的命令
        command = " -y -i \"" + inputPath + "\" -acodec pcm_s16le -f s16le -ac 1 -ar 16000 \"" + outputPath + "\"";
        prepare();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                runCommand(new com.arthenica.mobileffmpeg.util.SingleExecuteCallback() {
                    @Override
                    public void apply(int rc, String result) {
                        // The field is read again at completion, so a null listener simply drops
                        // the result.
                        FFmpegCallbacks.Listener listener = AudioToPcmTask.this.listener;
                        if (listener != null) {
                            listener.onComplete(rc, result);
                        }
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }

    @Override
    public void prepare() {
        super.prepare();
        // Each statistics update FFmpeg delivers reports the fixed value 1 to onProgress.
        Config.enableStatisticsCallback(new com.arthenica.mobileffmpeg.StatisticsCallback() {
            @Override
            public void apply(com.arthenica.mobileffmpeg.Statistics update) {
                update.getTime();
                if (listener != null) {
                    listener.onProgress(Integer.parseInt("1"));
                }
            }
        });
    }
}
