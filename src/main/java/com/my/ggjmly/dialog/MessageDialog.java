/*
 * The title, content and kind are set through setData and copied into the views in onCreate. The
 * ok button opens ChargeActivity for that kind and closes the dialog; the cancel button only
 * closes it.
 */
package com.my.ggjmly.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.ui.usercenter.ChargeActivity;

/**
 * A VIP (kind 0) or SVIP (kind 1) notice with a button to the charge page.
 */
public class MessageDialog extends Dialog {
    private final Activity activity;
    private String title;
    private String content;
    private int kind;

    public MessageDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
        this.activity = activity;
    }

    /**
     * Call this before the first show, because onCreate copies these values into the views only
     * once.
     */
    public void setData(String title, String content, int kind) {
        this.title = title;
        this.content = content;
        this.kind = kind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.content)).setText(content);
        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.ok).setOnClickListener(v -> {
            Intent intent = new Intent(activity, ChargeActivity.class);
            // The kind is passed unchanged as the "index" extra, so ChargeActivity gets the 0 or 1
            // described above.
            intent.putExtra("index", kind);
            activity.startActivity(intent);
            dismiss();
        });
    }
}
