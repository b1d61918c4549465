/*
 * Passes upload completion on to the UI: success posts an UploadCallbackRunnable to the helper's
 * activity UI thread, and an error reports a failed result to the listener.
 */
package com.my.ggjmly.hub.export;

import android.app.Activity;

class UploadCallback implements ExportCallback {
    final CoinExporter helper;
    final CoinExporter.ActivityRef listener;
    final String path;

    UploadCallback(CoinExporter helper, CoinExporter.ActivityRef listener,
                   String path) {
        this.helper = helper;
        this.listener = listener;
        this.path = path;
    }

    /**
     * The helper's context is cast to Activity, so it must hold one or this throws
     * ClassCastException.
     */
    @Override
    public void onSuccess() {
        ((Activity)(helper.context)).runOnUiThread(new UploadCallbackRunnable(this));
    }

    @Override
    public void onError(String error) {
        listener.onResult(false);
    }
}
