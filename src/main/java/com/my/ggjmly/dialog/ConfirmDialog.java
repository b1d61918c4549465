/*
 * Builds a two-button confirm dialog from four strings it keeps until onCreate fills the layout.
 * Each button dismisses the dialog and then calls the listener's matching method. Clicks read the
 * listener field when they happen, so setListener works any time before a press.
 */
package com.my.ggjmly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.my.ggjmly.R;

/** A title, a message and two buttons; the listener hears which one was pressed. */
public class ConfirmDialog extends Dialog {
    private final String title;
    private final String message;
    private final String okText;
    private final String cancelText;
    private DialogCallback.Listener listener;

    public ConfirmDialog(Context context, String title, String message, String okText, String cancelText) {
        super(context, R.style.DialogStyle);
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
    }

    public void setListener(DialogCallback.Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        TextView titleTv = findViewById(R.id.confirm_title_tv);
        // An empty or null title hides the title view, so no blank line is left above the message.
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        ((TextView) findViewById(R.id.confirm_message_tv)).setText(message);
        TextView ok = findViewById(R.id.confirm_ok_tv);
        TextView cancel = findViewById(R.id.confirm_cancel_tv);
        // A null or empty okText falls back to the OK string resource, so the confirm button
        // always has a label.
        ok.setText(TextUtils.isEmpty(okText) ? getContext().getString(R.string.OK) : okText);
        // Only null hides the cancel button; an empty string keeps it visible with no text.
        // DialogUtils passes null for dialogs with a single button.
        if (cancelText == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
        }
        ok.setOnClickListener(v -> {
            // Dismissing comes before the listener check, so the dialog closes even when no
            // listener is set.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        cancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
    }
}
