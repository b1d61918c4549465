package com.orhanobut.hawk;

import android.content.Context;

/**
 * Stand-in for the Hawk 1.x entry class under the scrambled name MyApplication calls (Hawk 1.x is
 * not served). It hands on to the served Hawk 2 store.
 */
public final class u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e {
    private u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e() {
    }

    /** init(Context): the builder of the store. */
    public static u7105u8a16u9185u5d7fu7be7u501cu79ae 棞佹掰檅嬚挋戸澀景鑯琿(Context context) {
        return new u7105u8a16u9185u5d7fu7be7u501cu79ae(context);
    }
}
