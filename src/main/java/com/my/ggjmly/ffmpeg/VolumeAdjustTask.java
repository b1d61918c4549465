/*
 * Rescales loudness with FFmpeg's volume filter and re-encodes the audio as MP3 at libmp3lame's
 * highest VBR quality. When outPath is null, the output goes into the input's directory as
 * volume.mp4. A null listener runs the command synchronously and discards its return code.
 * Otherwise prepare resets statistics and registers progress, and the command runs on the thread
 * pool, reporting to onComplete.
 */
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
     * Placeholders are filled in the order input, volume, output. The volume string is inserted as
     * given, so a value of 0.5 halves the amplitude and 2 doubles it.
     */
    String commandFormat = "-i \"%s\" -af: volume=%s -c:a libmp3lame -q:a 0 -y \"%s\" ";

    public VolumeAdjustTask(String inputPath, String outPath, String volume, FFmpegCallbacks.Listener listener) {
        this.volume = volume;
        this.listener = listener;
        if (outPath == null) {
            String videoDir = FileUtils.getDirPath(inputPath);
            // This is plain concatenation, so any separator between the directory and the file
            // name must come from getDirPath.
            outPath = videoDir + "volume.mp4";
        }
        command = String.format(commandFormat, inputPath, this.volume, outPath);
        LogUtils.log("command :: " + command);
        if (listener == null) {
            com.arthenica.mobileffmpeg.FFmpeg.execute(command);
        } else {
            prepare();
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    runCommand(new com.arthenica.mobileffmpeg.util.SingleExecuteCallback() {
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
