/*
 * Static builders for platform AlertDialogs. show(Context, String) gives a waiting dialog that the
 * caller closes. The title editor checks its input, saves the work through ExportProgressManager
 * and then reports. The rename dialog splits off the extension, lets the user edit the base name
 * and puts it back together on the item.
 */
package com.my.ggjmly.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.my.ggjmly.common.permission.ToastUtils;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.network.core.ExportProgressManager;

/** Dialogs about a work: a waiting dialog and the two rename dialogs (title, file name). */
public class ProgressDialogUtils {
    public interface TitleEditCallback {
        void onConfirm(String title);

        void onCancel();

        void onDismiss();
    }

    public interface Callback {
        void onConfirm();

        void onCancel();

        /**
         * The default only logs, so a caller that does not override onError shows no error to the
         * user.
         */
        default void onError(String msg) {
            android.util.Log.w("ProgressDialogUtils", msg);
        }
    }

    /**
     * Not cancelable, so the back key cannot close it; the caller keeps the returned dialog and
     * dismisses it, as ExportBase.download does.
     */
    public static AlertDialog show(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).setCancelable(false).create();
        dialog.show();
        return dialog;
    }

    /** Edits the work's title; the title is set on the work and in the works database before onConfirm. */
    public static void show(Activity activity, ExportItem item, TitleEditCallback callback) {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(item.title);
        // The positive button gets no listener here. Its handler is attached after show so that an
        // empty title can keep the dialog open, which the builder's auto-dismissing listener would
        // not allow.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("修改标题")
                .setView(input)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", (d, w) -> callback.onCancel())
                .setOnDismissListener(d -> callback.onDismiss())
                .create();
        // Registered under the callback, so DialogUtils.dismiss(callback) can close it from
        // elsewhere.
        DialogUtils.register(callback, dialog);
        // AlertDialog buttons exist only once the dialog is shown, hence the show listener.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String title = input.getText().toString().trim();
            // The title is trimmed first, so a title of only spaces also counts as empty; the
            // toast appears and the dialog stays open.
            if (title.isEmpty()) {
                ToastUtils.show(activity, "标题不能为空");
                return;
            }
            // The item is changed in place and saved before the dialog closes, so onConfirm gets a
            // title that is already stored.
            item.title = title;
            ExportProgressManager.getInstance(activity).updateRecord(item);
            dialog.dismiss();
            callback.onConfirm(title);
        }));
        dialog.show();
    }

    /** Renames the work's exported file; the new name (same extension) is set before onConfirm. */
    public static void showRename(Context context, ExportItem item, Callback callback) {
        // A null file name counts as empty: the field is empty and there is no extension.
        String old = item.fileName == null ? "" : item.fileName;
        int dot = old.lastIndexOf('.');
        // The extension runs from the last dot, so "song.v2.mp3" shows "song.v2" and keeps ".mp3";
        // a name with no dot has no extension.
        final String ext = dot >= 0 ? old.substring(dot) : "";
        EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(dot >= 0 ? old.substring(0, dot) : old);
        new AlertDialog.Builder(context)
                .setTitle("重命名")
                .setView(input)
                .setPositiveButton("确定", (d, w) -> {
                    String name = input.getText().toString().trim();
                    // Empty names and names containing a slash go to onError, and the item is not
                    // changed.
                    if (name.isEmpty() || name.contains("/")) {
                        callback.onError("文件名不可用");
                        return;
                    }
                    // Only the item in memory is changed; this method does not save it.
                    item.fileName = name + ext;
                    callback.onConfirm();
                })
                .setNegativeButton("取消", (d, w) -> callback.onCancel())
                .show();
    }
}
