// Stand-in for xUtils 2 (com.lidroid.xutils, not served): downloads a URL to a file on a worker thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing and reports no progress, unlike xUtils 2, whose download returns an
     * HttpHandler and calls onStart and onLoading.
     */
    public void download(final String url, final String target, final RequestCallBack<File> callback) {
        new Thread(() -> {
            File file = new File(target);
            try {
                file.getParentFile().mkdirs();
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(10000);
                if (con.getResponseCode() != 200) throw new Exception("HTTP " + con.getResponseCode());
                try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                MAIN.post(() -> callback.onSuccess(new ResponseInfo<>(file)));
            } catch (Exception e) {
                String msg = String.valueOf(e.getMessage());
                MAIN.post(() -> callback.onFailure(new HttpException(msg), msg));
            }
        }).start();
    }
}
