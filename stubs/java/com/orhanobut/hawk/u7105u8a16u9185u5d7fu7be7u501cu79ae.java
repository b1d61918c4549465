package com.orhanobut.hawk;

import android.content.Context;

/**
 * Stand-in for Hawk 1.x's builder under the scrambled names MyApplication calls (not served).
 * build() sets up the served Hawk 2 store with the chosen storage.
 */
public final class u7105u8a16u9185u5d7fu7be7u501cu79ae {
    /** The encryption levels of Hawk 1.x that the app names. */
    public enum u68deu4f79u63b0u6a85u5b1au630bu6238u6f80u666fu946fu743f_2 { MEDIUM }

    private final Context context;
    private Storage storage;
    private u5222u7354u7812u4f67u9c11u5a6bu9bf5 logLevel;

    u7105u8a16u9185u5d7fu7be7u501cu79ae(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** setEncryptionMethod: Hawk 2 falls back to no encryption where its native library is missing. */
    public u7105u8a16u9185u5d7fu7be7u501cu79ae 刢獔砒佧鰑婫鯵(u68deu4f79u63b0u6a85u5b1au630bu6238u6f80u666fu946fu743f_2 method) {
        return this;
    }

    /** setStorage. */
    public u7105u8a16u9185u5d7fu7be7u501cu79ae 昔卉(Storage storage) {
        this.storage = storage;
        return this;
    }

    /** newSqliteStorage(Context): a store kept in the app's private preferences file "Hawk2". */
    public static Storage 虀護肥箴悽(Context context) {
        return new SharedPreferencesStorage(context, "Hawk2");
    }

    /** setLogLevel. */
    public u7105u8a16u9185u5d7fu7be7u501cu79ae 篙窧栃蓟资(u5222u7354u7812u4f67u9c11u5a6bu9bf5 level) {
        this.logLevel = level;
        return this;
    }

    /** build(). */
    public void 溌錌婳儷藔堫滷鯺钠繰霐冔() {
        HawkBuilder builder = Hawk.init(context);
        if (storage != null) {
            builder.setStorage(storage);
        }
        if (logLevel == u5222u7354u7812u4f67u9c11u5a6bu9bf5.NONE) {
            builder.setLogInterceptor(message -> { });
        }
        builder.build();
    }
}
