// Stand-in for xUtils 2 (com.lidroid.xutils, not served): what a finished request gives back.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    /**
     * Only the result; xUtils 2's ResponseInfo also keeps status code and headers.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
