/*
 * Wraps a plain Dialog built from the progress layout, rather than extending Dialog. The
 * constructor finds all views at once, so setTitle, setProgress and show work before and after the
 * dialog appears. The button dismisses the dialog and then reports onConfirm. A back-key cancel
 * reports onCancel through the dialog's cancel listener.
 */
package com.my.ggjmly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.ggjmly.R;

/**
 * A message dialog that can show a progress bar (synthesis progress) and one button. The
 * listener hears the button (onConfirm) and a cancel by the back key (onCancel).
 */
public class DialogCallback {
    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    /** For those who follow an upload or export dialog. */
    public interface DialogEventListener {
        void onDismiss();

        void onCancel();
    }

    private final Dialog dialog;
    private final TextView titleTv;
    private final TextView messageTv;
    private final ProgressBar progressBar;
    private final TextView buttonTv;
    private Listener listener;

    /**
     * Goes through the two-argument constructor first, so the listener is assigned after the
     * handlers exist; the handlers read the field at event time and still see it.
     */
    public DialogCallback(Context context, Listener listener) {
        this(context, R.style.DialogStyle);
        this.listener = listener;
    }

    /**
     * Used alone, this constructor leaves the listener null, so the button and the back key only
     * close the dialog.
     */
    public DialogCallback(Context context, int style) {
        dialog = new Dialog(context, style);
        dialog.setContentView(R.layout.dialog_progress);
        titleTv = dialog.findViewById(R.id.progress_title_tv);
        messageTv = dialog.findViewById(R.id.progress_message_tv);
        progressBar = dialog.findViewById(R.id.progress_bar);
        buttonTv = dialog.findViewById(R.id.progress_button_tv);
        // dismiss() does not fire the cancel listener, so one press yields only onConfirm.
        buttonTv.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        // Runs on cancel, not on dismiss; setCancelable(false) keeps the back key from reaching
        // it.
        dialog.setOnCancelListener(d -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    /**
     * The title view is made visible whenever a title is set, even an empty one.
     */
    public void setTitle(String title) {
        titleTv.setText(title);
        titleTv.setVisibility(View.VISIBLE);
    }

    /** Shows the message; a null button text shows no button. */
    public void show(String message, String buttonText) {
        messageTv.setText(message);
        if (buttonText == null) {
            buttonTv.setVisibility(View.GONE);
        } else {
            buttonTv.setText(buttonText);
            buttonTv.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /**
     * Shows the bar on its first update; max keeps its last value, which is the ProgressBar
     * default of 100 unless the two-argument form set it.
     */
    public void setProgress(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    /**
     * Max is set before progress so the value is not clamped to the old max; max 500 and progress
     * 250 shows the bar half full.
     */
    public void setProgress(int max, int progress) {
        progressBar.setMax(max);
        setProgress(progress);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
