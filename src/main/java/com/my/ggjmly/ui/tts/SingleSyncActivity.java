/*
 * Splits the text from the "input" extra into sentences and shows one at a time in an edit box,
 * keeping the list in step with every edit through a TextWatcher. The list and the current index
 * are the shared state. show() moves the index and loads that sentence, and the watcher writes
 * edits back into the slot at index. OK joins the list, stores it in Prefs under "cache" and posts
 * a refresh; Play sends only the shown sentence to request 1001 and plays the returned audio.
 */
package com.my.ggjmly.ui.tts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.AudioPlayer;
import com.my.ggjmly.common.permission.ToastUtils;
import com.my.ggjmly.ui.main.BaseActivity;
import com.my.ggjmly.share.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import common.common.config.Prefs;

/**
 * Single-sentence synthesis: the editor's text sentence by sentence ("开头"/"结尾" step to the
 * previous/next one); a sentence can be edited and listened to alone (one request 1001). OK puts
 * the edited sentences back into the editor's draft.
 */
public class SingleSyncActivity extends BaseActivity {
    TextView mTitleTv;
    TextView mStartTv;
    TextView mEndTv;
    TextView mSizeTv;
    EditText mInputEt;
    TextView mPlayTv;
    private Unbinder unbinder;
    /**
     * Pieces of the input that keep their closing mark, so joining them in order gives the text
     * back without its blank pieces.
     */
    private final List<String> sentences = new ArrayList<>();
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_sync);
        unbinder = ButterKnife.bind(this);
        String input = getIntent().getStringExtra("input");
        // a sentence ends after 。！？!?; or a line break
        for (String s : input.split("(?<=[。！？!?；;\\n])")) {
            // Pieces that are only whitespace are dropped: "a\n\nb" splits into "a\n", "\n" and
            // "b", and the lone "\n" is skipped.
            if (!s.trim().isEmpty()) {
                sentences.add(s);
            }
        }
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sentences.set(index, s.toString());
                mSizeTv.setText("字数：" + s.length());
            }
        });
        show(0);
    }

    private void show(int i) {
        // Must come before setText below, because setText fires afterTextChanged, which stores the
        // text at index; setting index later would copy the new sentence over the previous one.
        index = i;
        mTitleTv.setText("第" + (i + 1) + "/" + sentences.size() + "句");
        mInputEt.setText(sentences.get(i));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_start_tv:
                // Both steps stop at the ends of the list, so index stays within 0 to size-1.
                if (index > 0) {
                    show(index - 1);
                }
                break;
            case R.id.m_end_tv:
                if (index < sentences.size() - 1) {
                    show(index + 1);
                }
                break;
            case R.id.m_play_tv:
                play(mInputEt.getText().toString().trim());
                break;
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_sure_tv:
                // Each piece still carries its end mark, so plain concatenation restores the
                // sentence breaks.
                StringBuilder text = new StringBuilder();
                for (String s : sentences) {
                    text.append(s);
                }
                Prefs.put(this, "cache", text.toString());
                RxBus.get().post("refresh", new RefreshEvent("muiltInput"));
                finish();
                break;
            default:
                break;
        }
    }

    /** Synthesizes the sentence with the editor's voice and speed and plays it. */
    private void play(String text) {
        if (text.isEmpty()) {
            ToastUtils.show(this, "请输入内容");
            return;
        }
        // Stops anything already playing so that only the latest sentence is heard.
        AudioPlayer.stop();
        JSONObject param = new JSONObject();
        param.put("isNewText", "1");
        param.put("anchor", AppPrefs.getInstance().getVoicePersonId());
        param.put("speed", AppPrefs.getInstance().getVoiceSpeed());
        param.put("text", text);
        NetworkClient.post(this, "1001", param.toJSONString(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                AudioPlayer.play(JSON.parseObject(result).getString("rawMp3Url"), null, null);
            }

            @Override
            public void onFailed(String code, String msg) {
                ToastUtils.show(SingleSyncActivity.this, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        AudioPlayer.stop();
        unbinder.unbind();
        super.onDestroy();
    }
}
