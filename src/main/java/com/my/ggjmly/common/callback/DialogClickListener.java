/*
 * AppUtil.showDialog and choosePayWay report through this interface, and they skip a null
 * listener.
 */
package com.my.ggjmly.common.callback;

/** The choice made in a dialog or list: which button or item (0 = left/first, 1 = right/second). */
public interface DialogClickListener {
    void onSelect(int which);
}
