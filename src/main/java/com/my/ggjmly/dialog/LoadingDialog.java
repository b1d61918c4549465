/*
 * A Dialog that inflates its layout in the constructor, so the message can be set or changed
 * before and after showing. Its show and dismiss helpers ignore repeated calls. An optional
 * listener can take over the back key.
 */
package com.my.ggjmly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.my.ggjmly.R;

/** A spinner with a message while the app waits. */
public class LoadingDialog extends Dialog {
    /** Asked on the back key: true keeps the dialog. */
    public interface OnDismissListener {
        boolean onBackPressed();
    }

    /**
     * Found in the constructor, so setMessage never meets a null view.
     */
    private final TextView messageTv;
    private OnDismissListener onDismissListener;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_loading);
        messageTv = findViewById(R.id.loading_message_tv);
        setMessage(message);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    /**
     * The isShowing checks make repeated showLoading or dismissLoading calls harmless.
     */
    public void showLoading() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissLoading() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // When the listener returns true the back key is consumed; otherwise Dialog's default
        // handling cancels the dialog if it is cancelable.
        if (onDismissListener != null && onDismissListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
