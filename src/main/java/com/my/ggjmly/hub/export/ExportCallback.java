/*
 * ExportBase calls exactly one of these per step; the codes it uses are file_not_exist, not_login
 * and "-1", or a server message after an upload.
 */
package com.my.ggjmly.hub.export;

/** Outcome of one export step (download, upload, check); code names the failure. */
public interface ExportCallback {
    void onError(String code);

    void onSuccess();
}
