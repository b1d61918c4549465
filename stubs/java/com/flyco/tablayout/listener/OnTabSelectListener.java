package com.flyco.tablayout.listener;

/**
 * Stand-in for FlycoTabLayout's tab listener (library not served). The method names are the ones
 * its callers use: the first is called when a new tab is picked, the second when the current tab
 * is tapped again.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
