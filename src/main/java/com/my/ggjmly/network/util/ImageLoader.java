/*
 * Builder-style loader. with() binds an activity, and placeholder() and load() set the options.
 * into() shows the placeholder, decodes the picture on a new thread, then posts it to the main
 * thread. The view's tag records the requested source, so a late result for an older request is
 * dropped.
 */
package com.my.ggjmly.network.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads a picture from a URL (or a file path) into an ImageView, a placeholder until it comes. */
public class ImageLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Activity activity;
    /**
     * 0 means no placeholder.
     */
    private int placeholder;
    private String url;

    private ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public static ImageLoader with(Activity activity) {
        return new ImageLoader(activity);
    }

    public ImageLoader placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView view) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        final String src = url;
        // Tagging the view lets the posted result check that the view still belongs to this
        // request, e.g. a recycled list row.
        view.setTag(src);
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                // Sources starting with "http" (so also https) are downloaded with 10-second
                // connect and read timeouts; anything else is read as a file path.
                if (src.startsWith("http")) {
                    HttpURLConnection conn = (HttpURLConnection) new URL(src).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(src);
                }
            } catch (Exception ignored) {
                // the placeholder stays
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> {
                // Skips a failed decode, a view now tagged with another source, or a finishing
                // activity.
                if (result != null && src.equals(view.getTag()) && !activity.isFinishing()) {
                    view.setImageBitmap(result);
                }
            });
        }).start();
    }
}
