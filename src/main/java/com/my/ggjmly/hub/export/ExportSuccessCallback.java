/*
 * ExportBase.exportWithType calls this only after its download succeeds.
 */
package com.my.ggjmly.hub.export;

/** Runs the next export step once the previous one succeeded. */
public interface ExportSuccessCallback {
    void onSuccess();
}
