/*
 * Static helpers that open ConfirmDialog with the app's usual labels. showTip and showWarning
 * funnel into showConfirm, and showMessage funnels into showTitledMessage. A weak map from
 * callback objects to dialogs lets code that only holds the callback close the dialog opened for
 * it.
 */
package com.my.ggjmly.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/** The app's plain message and confirm dialogs. */
public class DialogUtils {
    /** Dialogs open for a callback, so that the callback can close its own dialog. */
    private static final Map<Object, Dialog> OPEN = new WeakHashMap<>();

    /** The tip shown when a preview plays to its end. */
    public static void showTip(Activity activity) {
        showTip(activity, null, "试听结束");
    }

    /** A message with 确定, and 取消 as well when a listener wants to hear the choice. */
    public static void showTip(Activity activity, DialogCallback.Listener listener, String message) {
        // A cancel label is passed only with a listener, so a tip without a listener shows just
        // 确定.
        showConfirm(activity, "温馨提示", message, "确定", listener == null ? null : "取消", listener);
    }

    public static void showWarning(Activity activity, String message) {
        showTip(activity, null, message);
    }

    public static void showConfirm(Activity activity, String title, String message, String okText,
                                   String cancelText, DialogCallback.Listener listener) {
        // For a missing or finishing activity nothing is shown and the listener is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity, title, message, okText, cancelText);
        dialog.setListener(listener);
        dialog.show();
    }

    public static void showMessage(Context context, DialogCallback.Listener listener, String message) {
        showTitledMessage(context, listener, null, message);
    }

    public static void showTitledMessage(Context context, DialogCallback.Listener listener, String title, String message) {
        // Null okText and cancelText give a single button labelled with the OK resource.
        ConfirmDialog dialog = new ConfirmDialog(context, title, message, null, null);
        dialog.setListener(listener);
        dialog.show();
    }

    /**
     * Keys are held weakly, so an entry goes away once its callback is unreachable; registering
     * the same owner again replaces the dialog.
     */
    static void register(Object owner, Dialog dialog) {
        OPEN.put(owner, dialog);
    }

    /** Closes the dialog opened for this callback. */
    public static void dismiss(Object owner) {
        // Removing the entry first makes a second call for the same owner do nothing.
        Dialog dialog = OPEN.remove(owner);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
