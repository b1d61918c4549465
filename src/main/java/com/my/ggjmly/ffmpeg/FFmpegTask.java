/*
 * Base class for the FFmpeg jobs. Subclasses build a command string, call prepare to reset
 * statistics, then call runCommand to execute it off the main thread.
 */
package com.my.ggjmly.ffmpeg;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;

public class FFmpegTask {

    protected FFmpegCallbacks.Listener listener;

    protected String command = "";

    // 在线程池中异步执行命令
    public void runCommand(com.arthenica.mobileffmpeg.util.SingleExecuteCallback callback,String command) {
        new com.arthenica.mobileffmpeg.util.AsyncSingleFFmpegExecuteTask(command,callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 执行命令前的准备
    public void prepare() {
        Config.resetStatistics();
    }
}
