/*
 * Converts an audio file to a mono 16 kHz MP3 with libmp3lame. With no callback, the command runs
 * synchronously on the calling thread and its return code is dropped. Otherwise it is posted
 * through a main-thread Handler, run on the AsyncTask thread pool, and reports either outPath or a
 * failure message.
 */
package com.my.ggjmly.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.my.ggjmly.share.http.HttpCallback;

public class AudioToMp3Task extends FFmpegTask{

    public AudioToMp3Task(String inputPath,String outPath,HttpCallback callback){
        // Paths are wrapped in double quotes so that names containing spaces stay a single
        // argument, and -y overwrites an existing output file.
        command = " -i \"" + inputPath + "\" -f mp3 -ac 1 -ar 16000 -acodec libmp3lame -y \"" + outPath + "\"";
        if (callback == null) {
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
                            if (rc == 0) {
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
}
