/*
 * A single enum instance holds the one Context shared by the user's local records.
 */
package com.my.ggjmly.common.user;

import android.content.Context;

/** Holds the application context for the user's local records (see ui.peisonal.CollectKeys). */
public enum UserManager {
    INSTANCE;

    private Context context;

    public void init(Context context) {
        // Keeps the application context so no activity is held. getContext answers null until init
        // runs.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }
}
