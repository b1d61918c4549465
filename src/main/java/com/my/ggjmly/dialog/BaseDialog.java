/*
 * A Dialog built through a fluent Builder: the layout is inflated at once, click listeners are
 * attached to its views, and the dialog itself is made lazily by create, then reused.
 */
package com.my.ggjmly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.my.ggjmly.R;

/** A dialog made from a layout by its {@link Builder}, with click listeners on the layout's views. */
public class BaseDialog extends Dialog {
    public interface OnClickListener {
        void onClick(BaseDialog dialog, View view);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The self type B lets subclass builders chain their own setters after these ones.
     */
    public static class Builder<B extends Builder<?>> {
        private final Context context;
        private View contentView;
        private BaseDialog dialog;
        private int gravity = android.view.Gravity.CENTER;
        private int animStyle;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public B setLayout(int layoutId) {
            // With a null parent, the root view's layout parameters from the XML are not applied.
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
            return self();
        }

        public B setGravity(int gravity) {
            this.gravity = gravity;
            return self();
        }

        public B setStyle(int animStyle) {
            this.animStyle = animStyle;
            return self();
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return self();
        }

        public B setCanceledOnTouchOutside(boolean canceled) {
            this.canceledOnTouchOutside = canceled;
            return self();
        }

        public B setClickListener(int viewId, OnClickListener listener) {
            // setLayout must come first: without a content view nothing is found, and the listener
            // is silently not attached.
            View view = findViewById(viewId);
            if (view != null) {
                // create at click time answers the already-built dialog, so the listener gets the
                // same instance that is shown.
                view.setOnClickListener(v -> listener.onClick(create(), v));
            }
            return self();
        }

        public View findViewById(int id) {
            return contentView == null ? null : contentView.findViewById(id);
        }

        public BaseDialog create() {
            // Layout, gravity and animation are fixed when the dialog is first built, and later
            // setters do not change them. The two cancel flags are applied on every create.
            if (dialog == null) {
                dialog = new BaseDialog(context, R.style.DialogStyle);
                dialog.setContentView(contentView);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setGravity(gravity);
                    if (animStyle != 0) {
                        window.setWindowAnimations(animStyle);
                    }
                }
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        public void show() {
            create().show();
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void dismiss() {
            // Before the first create there is no dialog, and nothing happens.
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @SuppressWarnings("unchecked")
        private B self() {
            // The cast holds when B is the builder's own class, as subclasses declare it.
            return (B) this;
        }
    }
}
