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
        // The command writes headerless samples: 16000 Hz × 2 bytes × 1 channel = 32000 bytes per
        // second of audio.
        prepare();
        // The empty message to the main looper starts the command after the constructor returns,
        // and always from the main thread.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                runCommand(new com.arthenica.mobileffmpeg.u8034u9c55.u5a61u9509u7aa6() {
                    @Override
                    public void apply(int rc, String result) {
                        // The field is read when the command completes; if it is null then, the
                        // result is dropped.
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
        Config.婡锉窦(new com.arthenica.mobileffmpeg.u5b4eu9246u885au650fu85fdu8bb6_2() {
            @Override
            public void 鼾觛项塘灅荩钭蘸烞愯堣(com.arthenica.mobileffmpeg.u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258_2 update) {
                update.棞佹掰檅嬚挋戸澀景鑯琿();
                if (listener != null) {
                    // Every update reports the constant 1, not a percentage.
                    listener.onProgress(Integer.parseInt("1"));
                }
            }
        });
    }
}
