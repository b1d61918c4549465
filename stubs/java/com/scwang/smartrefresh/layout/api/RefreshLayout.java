package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (library not served): the member
 * its callers use.
 */
public interface RefreshLayout {
    /** Ends the refresh animation after the given delay in ms. */
    RefreshLayout finishRefresh(int delayed);
}
