/*
 * Hands out one shared BaseSynthesizer, created as a WebSynthesizer on the first call. Each later
 * call overwrites its context with the one passed, and synchronized keeps creation and the context
 * swap from interleaving.
 */
package com.my.ggjmly.bl.tts;

import android.content.Context;

public class SynthesizerManage {

    private static BaseSynthesizer mWebSynthesizer;

    public synchronized static BaseSynthesizer instance(Context context) {
        if (mWebSynthesizer == null) {
            mWebSynthesizer = new WebSynthesizer(context);
        } else {
            mWebSynthesizer.mContext = context;
        }
        return mWebSynthesizer;
    }
}
