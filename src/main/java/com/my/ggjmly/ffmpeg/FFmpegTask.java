package com.my.ggjmly.ffmpeg;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;

public class FFmpegTask {

    protected FFmpegCallbacks.Listener listener;

    protected String command = "";

    // 在线程池中异步执行命令
    public void runCommand(com.arthenica.mobileffmpeg.u8034u9c55.u5a61u9509u7aa6 callback,String command) {
        // Uses the shared thread pool, so several commands can run at once instead of queuing on
        // AsyncTask's serial executor.
        new com.arthenica.mobileffmpeg.u8034u9c55.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823(command,callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 执行命令前的准备
    public void prepare() {
        Config.耴鱕();
    }
}
