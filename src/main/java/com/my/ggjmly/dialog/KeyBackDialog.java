/*
 * Dialog base with no title bar and a transparent decor background that calls the overridable
 * onKeyBack hook when the Back key goes down. The default Dialog key handling still runs
 * afterwards.
 */
package com.my.ggjmly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.Window;

import com.my.ggjmly.R;

public class KeyBackDialog extends Dialog {

    public KeyBackDialog(Context context) {
        super(context, R.style.DialogStyle);
        // The feature is requested in the constructor, before any content is set, as Android
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            onKeyBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing here; subclasses override it to react to Back.
     */
    protected void onKeyBack() {

    }
}
