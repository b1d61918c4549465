/*
 * Lets the user edit the shared saved text, insert pause markers at the cursor and return to the
 * caller with a result code and a cursor offset. The text comes from AppContextHolder.getSavedText
 * and the offset from the "position" extra. Every exit saves the edited text back into
 * AppContextHolder before finishing, so only the cursor offset travels in the result intent.
 * Result 102 means play was tapped; result 101 covers ok, back, the system back key and the soft
 * keyboard closing after it had been shown.
 */
package com.my.ggjmly.ui.tts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.my.ggjmly.R;
import com.my.ggjmly.ui.main.BaseActivity;

import core.common.util.textcache.AppContextHolder;

public class TextInputActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEditText;
    /**
     * Cursor offset sent by the caller, 0 when the extra is absent; it must not exceed the
     * restored text's length, or setSelection throws IndexOutOfBoundsException.
     */
    private int position;
    /**
     * Set once the keyboard has been seen open; only a later open-to-closed change makes the
     * layout listener save and finish.
     */
    private boolean keyboardVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);
        // ADJUST_RESIZE shrinks the content when the keyboard opens, and the height difference
        // measured in setupKeyboardListener depends on that.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The listener reads contentEditText only inside layout callbacks, which run after
        // onCreate returns, so initViews has already assigned it.
        setupKeyboardListener();
        position = getIntent().getIntExtra("position",0);
        initViews();
    }

    private void initViews() {
        contentEditText = (EditText) findViewById(R.id.content);
        contentEditText.setText(AppContextHolder.getSavedText());
        contentEditText.setSelection(position);
        findViewById(R.id.delay_0_5).setOnClickListener(this);
        findViewById(R.id.delay_1).setOnClickListener(this);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.input_delay).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int cursorPosition = contentEditText.getSelectionStart();
        Editable editable = contentEditText.getText();
        Intent intent;
        switch (v.getId()) {
            case R.id.delay_0_5:
                // The marker goes in at the cursor: with text "ab" and the cursor at 1 the result
                // is "a[0.5秒]b".
                editable.insert(cursorPosition, "[0.5秒]");
                break;
            case R.id.delay_1:
                editable.insert(cursorPosition, "[1秒]");
                break;
            case R.id.input_delay:
                // Only works because input_delay is a CheckBox; its checked state decides whether
                // delay_layout is shown or removed from layout.
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    findViewById(R.id.delay_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.delay_layout).setVisibility(View.GONE);
                }
                break;
            case R.id.play:
                intent = new Intent();
                // Saving before finishing lets the caller read the new text from AppContextHolder
                // when it handles the result.
                AppContextHolder.saveText(contentEditText.getText().toString());
                intent.putExtra("position",contentEditText.getSelectionStart());
                // Result 102 tells the caller to play, unlike the 101 used by the other exits.
                setResult(102,intent);
                finish();
                break;
            case R.id.ok:
            case R.id.back:
                intent = new Intent();
                AppContextHolder.saveText(contentEditText.getText().toString());
                intent.putExtra("position",contentEditText.getSelectionStart());
                setResult(101,intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key saves and returns like the back button.
        onClick(findViewById(R.id.back));
    }

    private void setupKeyboardListener() {
        final View rootView = findViewById(R.id.root_view);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenHeight = rootView.getRootView().getHeight();
                // Root height minus content height gives the keyboard's height: for example, 2400
                // minus 1500 is 900, which is over 100, so the keyboard counts as open.
                int keypadHeight = screenHeight - rootView.getHeight();
                if (keypadHeight > 100) { // 如果键盘高度大于 100 像素，则认为键盘已弹出
                    keyboardVisible = true;
                } else if (keyboardVisible) {
                    // 键盘收起时保存文本并返回
                    keyboardVisible = false;
                    Intent intent = new Intent();
                    AppContextHolder.saveText(contentEditText.getText().toString());
                    intent.putExtra("position",contentEditText.getSelectionStart());
                    // Same result and saved text as the ok and back buttons.
                    setResult(101,intent);
                    finish();
                }
            }
        });
    }
}
