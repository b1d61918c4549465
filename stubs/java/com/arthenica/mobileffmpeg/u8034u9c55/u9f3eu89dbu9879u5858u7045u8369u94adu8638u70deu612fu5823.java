// Stand-in for mobile-ffmpeg's asynchronous single-command task (not served, native): runs the
// command through the synchronous stand-in in the background, then calls back on the main thread.
package com.arthenica.mobileffmpeg.u8034u9c55;

import android.os.AsyncTask;

public class u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823 extends AsyncTask<Void, Void, Integer> {

    private final String command;
    private final u5a61u9509u7aa6 callback;
    private String output;

    public u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823(String command, u5a61u9509u7aa6 callback) {
        this.command = command;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int rc = com.arthenica.mobileffmpeg.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823.鼾觛项塘灅荩钭蘸烞愯堣(command);
        output = com.arthenica.mobileffmpeg.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823.lastOutput();
        return rc;
    }

    @Override
    protected void onPostExecute(Integer rc) {
        if (callback != null) {
            callback.apply(rc, output);
        }
    }
}
