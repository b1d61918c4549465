package com.my.ggjmly.hub.export;

import com.my.ggjmly.common.Analytics;
import com.my.ggjmly.network.core.TtsDbHelper;
import com.my.ggjmly.hub.share.ShareDefaults;

class UploadCallbackRunnable implements Runnable {
    final UploadCallback callback;

    UploadCallbackRunnable(UploadCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Runs on the UI thread. When allowed, coinConsumed is saved to the record before startExport,
     * so the stored item already shows the charge.
     */
    @Override
    public void run() {
        if(callback.helper.uploadAllowed){
            callback.helper.exportItem.coinConsumed = true;
            TtsDbHelper.getInstance(callback.helper.context).updateRecord(callback.helper.exportItem);
            callback.helper.startExport(callback.listener);
            Analytics.EventLogger.logEvent(callback.helper.context,
                    "Export_MP3_File_Coin_Consume",
                    String.format("%d",callback.helper.exportItem.coinCost));
            callback.listener.onCharged(callback.helper.exportItem);
        }
        else {
            // Otherwise the export continues with this callback's path.
            callback.helper.continueExport(callback.listener,callback.path,ShareDefaults.uploadOption);
        }
    }
}
