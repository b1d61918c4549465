// Stand-in for mobile-ffmpeg's asynchronous single-command task (not served, native): runs the
// command through the synchronous stand-in in the background, then calls back on the main thread.
package com.arthenica.mobileffmpeg.util;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.FFmpeg;

public class AsyncSingleFFmpegExecuteTask extends AsyncTask<Void, Void, Integer> {

    private final String command;
    private final SingleExecuteCallback callback;
    private String output;

    public AsyncSingleFFmpegExecuteTask(String command, SingleExecuteCallback callback) {
        this.command = command;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int rc = FFmpeg.execute(command);
        output = FFmpeg.lastOutput();
        return rc;
    }

    @Override
    protected void onPostExecute(Integer rc) {
        if (callback != null) {
            callback.apply(rc, output);
        }
    }
}
