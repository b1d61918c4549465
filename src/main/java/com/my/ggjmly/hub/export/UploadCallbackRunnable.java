/*
 * Runs on the UI thread after a successful upload and chooses the next step from helper.flag.
 */
package com.my.ggjmly.hub.export;

import com.my.ggjmly.common.Analytics;
import com.my.ggjmly.network.core.ExportProgressManager;
import com.my.ggjmly.hub.core.CoinManager;

class UploadCallbackRunnable implements Runnable {
    final UploadCallback callback;

    UploadCallbackRunnable(UploadCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run() {
        // When set, it marks the item processed and saves its record before exporting by type,
        // logs the coin-consume event with coinValue, then calls onPrepare.
        if(callback.helper.flag){
            callback.helper.item.processed = true;
            ExportProgressManager.getInstance(callback.helper.context).updateRecord(callback.helper.item);
            callback.helper.exportByType(callback.listener);
            Analytics.EventLogger.logEvent(callback.helper.context,
                    "Export_MP3_File_Coin_Consume",
                    String.format("%d",callback.helper.item.coinValue));
            callback.listener.onPrepare(callback.helper.item);
        }
        else {
            // When not set, it exports an MP3 to the upload path tagged with
            // CoinManager.EXPORT_TAG.
            callback.helper.exportMp3(callback.listener,callback.path,CoinManager.EXPORT_TAG);
        }
    }
}
