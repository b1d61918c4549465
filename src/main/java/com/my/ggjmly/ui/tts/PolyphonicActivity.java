/*
 * Lets the user fix a misread character by replacing the selected text with a typed homophone. OK
 * stores the full text as the "cache" preference and posts "muiltInput" so the editor reloads it.
 * replace can run any number of times before OK, and back discards all changes.
 */
package com.my.ggjmly.ui.tts;

import android.os.Bundle;
import android.widget.EditText;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.permission.ToastUtils;
import com.my.ggjmly.ui.main.BaseActivity;

import common.common.config.Prefs;

/**
 * Polyphonic-character correction: the user selects a character that is read wrongly and puts a
 * homophone of the right reading in its place. OK hands the text back to the editor (its "cache"
 * draft, reloaded on "muiltInput").
 */
public class PolyphonicActivity extends BaseActivity {
    private EditText contentEdit;
    private EditText soundEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polyphonic);
        contentEdit = findViewById(R.id.content);
        soundEdit = findViewById(R.id.sound_et);
        // Starts from the editor's text passed as "input"; a missing extra leaves the field empty.
        contentEdit.setText(getIntent().getStringExtra("input"));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.replace_tv).setOnClickListener(v -> replace());
        findViewById(R.id.ok).setOnClickListener(v -> {
            // The whole edited text is saved, not only the changed characters.
            Prefs.put(this, "cache", contentEdit.getText().toString());
            RxBus.get().post("refresh", new RefreshEvent("muiltInput"));
            finish();
        });
    }

    private void replace() {
        int start = contentEdit.getSelectionStart();
        int end = contentEdit.getSelectionEnd();
        String sound = soundEdit.getText().toString().trim();
        // A negative start means no selection and start equal to end is a bare cursor; both are
        // rejected.
        if (start < 0 || start == end) {
            ToastUtils.show(this, "请先选中读错的字");
            return;
        }
        if (sound.isEmpty()) {
            ToastUtils.show(this, "请输入同音字");
            return;
        }
        // Selection ends may come in either order: a start of 5 and an end of 3 replace characters
        // 3 to 5.
        contentEdit.getText().replace(Math.min(start, end), Math.max(start, end), sound);
        // Clears the homophone so the next replacement needs a new entry.
        soundEdit.setText("");
    }
}
