/*
 * Lets a dialog or permission step hand control back to its caller;
 * AppUtil.requestStoragePermission calls it after "去授权".
 */
package com.my.ggjmly.common.callback;

/** A single "go on" callback: the user agreed, a permission came, a step may proceed. */
public interface ActionCallback {
    void onAction();
}
