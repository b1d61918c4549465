/*
 * Turns any ToastHost into a Context and passes the text to ToastUtils.show. Overloads cover
 * string resources, arbitrary objects, and a delayed show posted on a shared main-looper Handler.
 */
package com.my.ggjmly.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.ggjmly.common.permission.ToastUtils;
import com.my.ggjmly.common.user.UserManager;

/** Toasts for a ToastHost: shown with the host's own context when it has one. */
public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The checks run in order. A host that is a Context is used as is, a Dialog lends its own
     * context, and anything else falls back to UserManager's context.
     */
    private static Context contextOf(ToastHost host) {
        if (host instanceof Context) {
            return (Context) host;
        }
        if (host instanceof Dialog) {
            return ((Dialog) host).getContext();
        }
        return UserManager.INSTANCE.getContext();
    }

    public static void show(ToastHost host, CharSequence content) {
        ToastUtils.show(contextOf(host), content);
    }

    public static void show(ToastHost host, int resId) {
        Context context = contextOf(host);
        // The resource overload skips the toast when no context was found, because getText needs
        // one.
        if (context != null) {
            ToastUtils.show(context, context.getText(resId));
        }
    }

    public static void showObject(ToastHost host, Object content) {
        // String.valueOf turns null into the text "null", so a null object still produces a toast.
        show(host, String.valueOf(content));
    }

    public static void showObject(final ToastHost host, final Object content, long delayMillis) {
        // The delay counts from this call. The host and content stay referenced by the posted
        // Runnable until it runs, and nothing here can cancel it.
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                showObject(host, content);
            }
        }, delayMillis);
    }
}
