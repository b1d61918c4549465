/*
 * Downloads files over HttpURLConnection on a small pool of daemon threads. Both download()
 * overloads hand the work to fetch(). fetch() streams the body into a sibling ".part" file and
 * renames it onto the target only after the whole body is written, so the target never holds half
 * a download. Results, errors and throttled progress are posted through a main-thread handler.
 * fetch() can also be called synchronously from any background thread.
 */
package com.my.ggjmly.common.download;

import android.os.Handler;
import android.os.Looper;

import com.my.ggjmly.common.download.callback.ExportResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a file into dir/fileName on a worker thread (a ".part" file renamed at the end);
 * callbacks run on the main thread.
 */
public class FileDownloader {

    /**
     * Callback for the URL overload, run on the main thread. Progress is a whole percentage from 0
     * to 100, and stays 0 when the size is unknown.
     */
    public interface DownloadCallback {
        void onDownloadSuccess(File result);

        void onDownloadFailed(Exception e);

        void onDownloading(int progress);
    }

    private static final FileDownloader INSTANCE = new FileDownloader();
    /**
     * At most three downloads run at once; further calls wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "file-downloader");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * A malformed URL string throws MalformedURLException, which is an IOException, so it is also
     * reported through onError; a null message becomes "null".
     */
    public void download(String url, String dir, String fileName, final ExportResultListener listener) {
        executor.execute(() -> {
            try {
                fetch(new URL(url), dir, fileName, null);
                main.post(listener::onSuccess);
            } catch (IOException e) {
                main.post(() -> listener.onError(String.valueOf(e.getMessage())));
            }
        });
    }

    /**
     * Only IOException is caught here, and progress goes to the same callback that receives the
     * result.
     */
    public void download(URL url, String dir, String fileName, final DownloadCallback callback) {
        executor.execute(() -> {
            try {
                File file = fetch(url, dir, fileName, callback);
                main.post(() -> callback.onDownloadSuccess(file));
            } catch (IOException e) {
                main.post(() -> callback.onDownloadFailed(e));
            }
        });
    }

    /** Downloads on this thread; progress may be null. */
    public File fetch(URL url, String dir, String fileName, DownloadCallback progress) throws IOException {
        File folder = new File(dir);
        // An existing folder is reused; mkdirs also creates any missing parents.
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot make " + dir);
        File target = new File(folder, fileName);
        File part = new File(folder, fileName + ".part");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            // Allows 10 s to connect, and a read fails after 60 s with no data.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            // Any code other than 200 fails the download before anything is written.
            if (conn.getResponseCode() != 200) throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            // This is -1 when the server sends no length, and percent then stays 0.
            long total = conn.getContentLengthLong();
            long done = 0;
            int shown = -1;
            // FileOutputStream truncates a .part file left over from an earlier attempt.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Example with total 20000: after 8192 bytes percent is 40, after 16384 it is
                    // 81, and after 20000 it is 100. Only these changes are posted, not every
                    // buffer.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != null && percent != shown) {
                        shown = percent;
                        // percent is a fresh local on each pass, so each posted lambda captures
                        // that pass's value.
                        main.post(() -> progress.onDownloading(percent));
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
        // Reads as (exists and delete fails) or rename fails. An old target is removed first, and
        // if that removal fails the rename is not tried.
        if (target.exists() && !target.delete() || !part.renameTo(target)) throw new IOException("cannot write " + target);
        return target;
    }
}
