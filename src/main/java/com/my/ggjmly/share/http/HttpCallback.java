/*
 * Only onSuccess must be implemented; a coded failure that nobody overrides passes through
 * FailureHandler to onFailed(msg) and ends as a warning logged with the callback's class name.
 */
package com.my.ggjmly.share.http;

/**
 * Result of one server request. onFailed(code, msg) hands on to onFailed(msg) by default; callers
 * that only log a message-only failure leave onFailed(msg) to its default too.
 */
public interface HttpCallback {
    void onSuccess(String result);

    default void onFailed(String msg) {
        FailureHandler.handle(this, msg);
    }

    default void onFailed(String code, String msg) {
        FailureHandler.handleFailure(this, code, msg);
    }
}
