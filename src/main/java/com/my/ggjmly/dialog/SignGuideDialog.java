/*
 * A guide dialog built on KeyBackDialog. Only the confirm view stores "SignStatus" through Prefs
 * before closing. The back-key hook closes the dialog without writing the flag, so the guide stays
 * due to be shown.
 */
package com.my.ggjmly.dialog;

import android.content.Context;
import android.os.Bundle;

import com.my.ggjmly.R;

import common.common.config.Prefs;

/**
 * Explains the daily sign-in (TaskCenterActivity). "我知道了" stores "SignStatus" so it is not shown
 * again until the app clears the flag; the back key just closes it.
 */
public class SignGuideDialog extends KeyBackDialog {
    private final Context context;

    public SignGuideDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_guide);
        findViewById(R.id.m_sure_tv).setOnClickListener(v -> {
            // Stored before dismissing, so the flag is set even if closing the dialog triggers
            // other work.
            Prefs.put(context, "SignStatus", true);
            dismiss();
        });
    }

    @Override
    protected void onKeyBack() {
        dismiss();
    }
}
