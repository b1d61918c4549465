/*
 * FileDownloader's URL-string overload reports here on the main thread, with the exception message
 * passed as text.
 */
package com.my.ggjmly.common.download.callback;

/** Outcome of a download. */
public interface ExportResultListener {
    void onSuccess();

    void onError(String errorMsg);
}
