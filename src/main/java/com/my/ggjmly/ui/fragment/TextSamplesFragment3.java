/*
 * Lists the text samples of one type in a ListView. onCreateView starts a SamplesManager request
 * keyed by type. On success the samples are stored and message 0 goes to the handler, which builds
 * the adapter. Tapping a sample's action in the adapter saves its text to Prefs under "cache" and
 * opens TTSActivity. Tapping a row wraps the sample in a single ExportItem and opens PlayActivity.
 * stopPlayback has an empty body, so its calls on pause, hide and item click do nothing.
 */
package com.my.ggjmly.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.TextSamples;
import com.my.ggjmly.bl.tts.SamplesManager;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.ui.adapter.TextSamplesTabAdapter;
import com.my.ggjmly.ui.play.PlayActivity;
import com.my.ggjmly.ui.tts.TTSActivity;

import java.util.ArrayList;

import common.common.config.Prefs;

public class TextSamplesFragment3 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    String type;
    View rootView;
    TextSamples samples;
    ListView listView;
    /**
     * Static, so all instances of this class share one adapter, and the latest initAdapter call
     * replaces it.
     */
    static TextSamplesTabAdapter adapter;

    /**
     * The type is stored only in the field, not in the fragment's arguments.
     */
    public static TextSamplesFragment3 newInstance(String type) {
        TextSamplesFragment3 fragment = new TextSamplesFragment3();
        fragment.type = type;
        return fragment;
    }

    /**
     * The no-argument Handler runs on the looper of the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Message 0 builds a new adapter first. Any message then refreshes whatever adapter
            // the static field holds.
            if (msg.what == 0) {
                initAdapter();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void initAdapter() {

        adapter = new TextSamplesTabAdapter(getActivity());
        // Needs samples to be set already, which loadSamples does before it sends message 0.
        adapter.setData(samples.getItems());

        adapter.setOnSampleClickListener(new TextSamplesTabAdapter.OnSampleClickListener() {
            @Override
            public void onSampleClick(String data, String price, String id) {
                Intent intent = new Intent(getActivity(), TTSActivity.class);
                Prefs.put(getActivity(), "cache", data);
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            Intent intent = new Intent();
            // Result code 1000 with an empty intent, then the host activity closes.
            getActivity().setResult(1000, intent);
            getActivity().finish();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        stopPlayback();
        // Row positions index the same item list that was handed to the adapter.
        TextSamples.ItemsBean raw = samples.getItems().get(position);
        ExportItem item = new ExportItem();
        item.anchorName = raw.getAnchorname();
        item.mp3Url = raw.getMp3url();
        item.lrcurl = raw.getLrcurl();
        item.title = raw.getTitle();
        item.sourceType = 4;
        // The sample id is offset by 100000, e.g. "25" becomes 100025. Integer.parseInt throws
        // NumberFormatException on a non-numeric id.
        item.id = Integer.parseInt(raw.getId()) + 100000;
        item.text = raw.getText();
        ArrayList<ExportItem> list = new ArrayList<>();
        list.add(item);
        PlayActivity.start(list, 0, getContext(), true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void loadSamples() {
        SamplesManager.instance().getTextSamplesByType(new SamplesManager.TextSamplesListener() {
            @Override
            public void onSuccess(TextSamples samples) {
                // Stores the result and defers the list build to the handler.
                TextSamplesFragment3.this.samples = samples;
                handler.sendEmptyMessage(0);

            }

            @Override
            public void onFail() {
            }
        }, type);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        stopPlayback();
    }

    public void stopPlayback() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_text_samples_tab, null);
        listView = rootView.findViewById(R.id.text_samples_list);
        listView.setOnItemClickListener(this);
        // Called each time the view is created, so every new view fetches its samples again.
        loadSamples();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
