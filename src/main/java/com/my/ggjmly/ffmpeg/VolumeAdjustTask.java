package com.my.ggjmly.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.common.utils.log.LogUtils;

public class VolumeAdjustTask extends FFmpegTask {

    private String volume;
    /**
     * The volume string is inserted verbatim as the filter gain, e.g. "0.5" halves and "2.0"
     * doubles amplitude; -q:a 0 asks LAME for its highest VBR quality.
     */
    String commandFormat = "-i \"%s\" -af: volume=%s -c:a libmp3lame -q:a 0 -y \"%s\" ";

    public VolumeAdjustTask(String inputPath, String outPath, String volume, FFmpegCallbacks.Listener listener) {
        this.volume = volume;
        this.listener = listener;
        // Without an output path, the file goes beside the input as "volume.mp4", appended
        // directly to whatever getDirPath returns.
        if (outPath == null) {
            String videoDir = FileUtils.getDirPath(inputPath);
            outPath = videoDir + "volume.mp4";
        }
        command = String.format(commandFormat, inputPath, this.volume, outPath);
        LogUtils.log("command :: " + command);
        // With no listener the command goes to a separate entry point, skipping prepare() and the
        // main-thread post.
        if (listener == null) {
            com.arthenica.mobileffmpeg.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823.鼾觛项塘灅荩钭蘸烞愯堣(command);
        } else {
            prepare();
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    runCommand(new com.arthenica.mobileffmpeg.u8034u9c55.u5a61u9509u7aa6() {
                        @Override
                        public void apply(int rc, String result) {
                            FFmpegCallbacks.Listener listener = VolumeAdjustTask.this.listener;
                            if (listener != null) {
                                listener.onComplete(rc, result);
                            }
                        }
                    }, command);
                }
            }.sendEmptyMessage(0);
        }
    }


    @Override
    public void prepare() {
        super.prepare();
        Config.婡锉窦(new com.arthenica.mobileffmpeg.u5b4eu9246u885au650fu85fdu8bb6_2() {
            @Override
            public void 鼾觛项塘灅荩钭蘸烞愯堣(com.arthenica.mobileffmpeg.u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258_2 update) {
                update.棞佹掰檅嬚挋戸澀景鑯琿();
                if (listener != null) {
                    listener.onProgress(Integer.parseInt("1"));
                }
            }
        });
    }
}
