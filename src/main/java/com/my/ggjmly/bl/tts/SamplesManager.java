/*
 * Fetches sample catalogues from the server through one request helper that turns any failure into
 * a null reply. Category lists go through loadTypes(), which writes each good reply to a cache
 * file and falls back to that file when a request fails; the parsed result is kept in a field and
 * served from memory until onRefresh() clears it. The sample lists of a category are fetched fresh
 * on every call.
 */
package com.my.ggjmly.bl.tts;

import android.content.Context;

import com.my.ggjmly.MyApplication;
import com.my.ggjmly.bl.bizinterface.model.RecordSamples;
import com.my.ggjmly.bl.bizinterface.model.RecordSamplesType;
import com.my.ggjmly.bl.bizinterface.model.TextSamples;
import com.my.ggjmly.bl.bizinterface.model.TextSamplesType;
import com.my.ggjmly.common.base.BaseManager;
import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.share.http.HttpCallback;

import java.io.File;
import java.util.HashMap;

import com.google.gson.Gson;

/**
 * Catalogues of sample texts ("text": 1025 categories, 1026 samples of one) and recorded samples
 * ("record": 1027, 1028). The categories are kept in memory and cached in the data dir, so a
 * screen still gets them when the server can't be reached.
 */
public class SamplesManager extends BaseManager {

    public interface TextSamplesTypeListener {
        void onSuccess(TextSamplesType type);

        void onFail();
    }

    public interface TextSamplesListener {
        void onSuccess(TextSamples samples);

        void onFail();
    }

    public interface RecordSamplesTypeListener {
        void onSuccess(RecordSamplesType type);

        void onFail();
    }

    public interface RecordSamplesListener {
        void onSuccess(RecordSamples samples);

        void onFail();
    }

    /**
     * Gets the raw JSON reply, or null for any failure.
     */
    private interface Result {
        void done(String json);
    }

    private static SamplesManager mSelf;
    private Context mContext;
    private TextSamplesType mTextTypes;
    private RecordSamplesType mRecordTypes;

    private SamplesManager() {
        mContext = MyApplication.getInstance();
    }

    /**
     * Created on first use; synchronized so two threads cannot create two instances.
     */
    public static synchronized SamplesManager instance() {
        if (mSelf == null) {
            mSelf = new SamplesManager();
        }
        return mSelf;
    }

    /** Reloads the categories of "text" or "record" samples from the server. */
    @Override
    public void onRefresh(String kind) {
        // Any kind other than "record", null included, reloads the text categories.
        if ("record".equals(kind)) {
            mRecordTypes = null;
            // A null listener only warms the cache: the result is stored but reported to no one.
            getRecordSamplesType(null);
        } else {
            mTextTypes = null;
            getTextSamplesType(null);
        }
    }

    public void getTextSamplesType(final TextSamplesTypeListener listener) {
        // A cached answer arrives at once on the caller's thread; otherwise the listener is called
        // when the reply comes.
        if (mTextTypes != null) {
            if (listener != null) listener.onSuccess(mTextTypes);
            return;
        }
        loadTypes("1025", "text_types.data", json -> {
            // A failed load leaves the field null, so the next call asks the server again.
            mTextTypes = json == null ? null : new Gson().fromJson(json, TextSamplesType.class);
            if (listener == null) return;
            // Parsed JSON without an items list counts as a failure.
            if (mTextTypes != null && mTextTypes.getItems() != null) listener.onSuccess(mTextTypes);
            else listener.onFail();
        });
    }

    public void getRecordSamplesType(final RecordSamplesTypeListener listener) {
        if (mRecordTypes != null) {
            if (listener != null) listener.onSuccess(mRecordTypes);
            return;
        }
        loadTypes("1027", "record_types.data", json -> {
            mRecordTypes = json == null ? null : new Gson().fromJson(json, RecordSamplesType.class);
            if (listener == null) return;
            if (mRecordTypes != null && mRecordTypes.getItems() != null) listener.onSuccess(mRecordTypes);
            else listener.onFail();
        });
    }

    public void getTextSamplesByType(final TextSamplesListener listener, String type) {
        // Not cached in memory or on file: each call goes to the server, and the listener must not
        // be null.
        request("1026", type, json -> {
            TextSamples samples = json == null ? null : new Gson().fromJson(json, TextSamples.class);
            if (samples != null && samples.getItems() != null) listener.onSuccess(samples);
            else listener.onFail();
        });
    }

    public void getRecordSamplesByType(final RecordSamplesListener listener, String type) {
        request("1028", type, json -> {
            RecordSamples samples = json == null ? null : new Gson().fromJson(json, RecordSamples.class);
            if (samples != null && samples.getItems() != null) listener.onSuccess(samples);
            else listener.onFail();
        });
    }

    /** The categories from the server (then cached), else from the cache file, else null. */
    private void loadTypes(String code, String cacheName, final Result result) {
        // One file per catalogue, e.g. the data dir plus "text_types.data".
        final String cache = AnchorJsonParser.getDataDir() + cacheName;
        request(code, null, json -> {
            if (json != null) {
                // Creates the data dir first, so the first cache write does not fail for a missing
                // folder.
                new File(cache).getParentFile().mkdirs();
                FileUtils.writeFile(cache, json, false);
                result.done(json);
            } else {
                // No network and no cache file give null, which the caller reports as onFail.
                result.done(new File(cache).exists() ? AppUtil.readText(cache, null) : null);
            }
        });
    }

    /** The reply of a request (on the main thread), or null when it failed. */
    private void request(String code, String type, final Result result) {
        HashMap<String, String> param = new HashMap<>();
        // type is left out when null, so the category requests send {} and a sample request sends
        // e.g. {"type":"3"}.
        if (type != null) {
            param.put("type", type);
        }
        NetworkClient.post(mContext, code, new Gson().toJson(param), new HttpCallback() {
            @Override
            public void onSuccess(String r) {
                result.done(r);
            }

            @Override
            public void onFailed(String msg) {
                // Both failure forms map to null, so callers only see success or failure.
                result.done(null);
            }

            @Override
            public void onFailed(String code, String msg) {
                result.done(null);
            }
        });
    }
}
