package com.my.ggjmly.common.base;

/**
 * A catalogue kept by the app (anchors, samples) that can be reloaded on request.
 */
public abstract class BaseManager {

    /** Reloads the catalogue named by the argument. */
    public abstract void onRefresh(String filePath);
}
