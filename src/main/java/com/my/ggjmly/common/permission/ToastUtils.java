/*
 * Shows short toasts from any thread by moving the call to the main thread when needed, and maps
 * long texts to a fixed-length MD5 hex id.
 */
package com.my.ggjmly.common.permission;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Short toasts from any thread, and the shortening of over-long ids. */
public class ToastUtils {
    /**
     * Bound to the main looper once, when the class loads. All posted toasts run there.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        // The application context outlives the caller, so a toast posted for later holds no
        // activity.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Toasts are made on the main thread: called there, the toast shows at once; from any
        // other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** The 32-digit MD5 hex of a text: the same long id always gives the same short one. */
    public static String shorten(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the number positive, and %032x pads leading zeros, so the result is
            // always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // If hashing fails, the original text comes back unchanged, with no 32-digit
            // guarantee.
            return text;
        }
    }
}
