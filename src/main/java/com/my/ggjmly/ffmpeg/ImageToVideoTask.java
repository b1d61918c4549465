/*
 * Turns a still image plus an audio track into a 640x480 yuv420p video. The command is logged and
 * statistics are reset. Execution is then posted through a main-thread Handler onto the thread
 * pool, and the callback receives outPath on return code 0.
 */
package com.my.ggjmly.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.common.utils.log.LogUtils;

public class ImageToVideoTask extends FFmpegTask {


    public ImageToVideoTask(String imagePath, String audioPath, String outPath, HttpCallback callback) {
        // -loop 1 repeats the image without end and -shortest stops at the shorter input, so a
        // 30-second audio file gives a 30-second video.
        command = "-loop 1 -i \"" + imagePath + "\" -i \"" + audioPath + "\" -s  \"640*480\" -pix_fmt yuv420p -shortest -y \"" + outPath + "\"";

        LogUtils.log("Mp3ToMp4  command==" + command);

        prepare();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                runCommand(new com.arthenica.mobileffmpeg.util.SingleExecuteCallback() {
                    @Override
                    public void apply(int rc, String result) {
                        LogUtils.log("Mp3ToMp4  returnCode==" + rc);
                        LogUtils.log("Mp3ToMp4  executeOutput==" + result);

                        if (rc == 0) {
                            // callback is used without a null check, so callers must pass one.
                            callback.onSuccess(outPath);
                        } else {
                            callback.onFailed("导出MP4文件失败");
                        }
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }
}
