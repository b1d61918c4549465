package com.flyco.tablayout.listener;

/**
 * Stand-in for FlycoTabLayout's tab listener (library not served). The method names are the ones
 * its callers use: the first is called when a new tab is picked, the second when the current tab
 * is tapped again.
 */
public interface OnTabSelectListener {
    void 揫埨楸氐澷钍(int position);

    void 衆沔熩罜恱珕嚥蔪渟檡溩湲(int position);
}
