/*
 * Shows a work's title and share link in a platform AlertDialog; the positive button copies the
 * link to the system clipboard. setRecord must come before show, which reads the record when
 * building and again when copying.
 */
package com.my.ggjmly.dialog;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.my.ggjmly.network.core.ExportItem;

/** Shows the share link of an uploaded work, with a button that copies it. */
public class ExportDialog {
    private final Context context;
    private ExportItem record;

    public ExportDialog(Context context) {
        this.context = context;
    }

    public void setRecord(ExportItem record) {
        this.record = record;
    }

    /**
     * Both buttons close the dialog; 关闭 has no action of its own.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(record.title)
                .setMessage(record.shareLink)
                .setPositiveButton("复制链接", (d, w) -> ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("link", record.shareLink)))
                .setNegativeButton("关闭", null)
                .show();
    }
}
