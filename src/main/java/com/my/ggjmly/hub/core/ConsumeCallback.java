/*
 * CoinManager.checkBalance calls one of these at most once per charge.
 */
package com.my.ggjmly.hub.core;

/** Answer to a coin charge: confirmed (the coins are spent) or cancelled. */
public interface ConsumeCallback {
    void onConfirm();

    void onCancel();
}
