/*
 * An eagerly built singleton that holds one Context, set by init.
 */
package lib.base.configstore;

import android.content.Context;

/** The application context, for code that has no context of its own. */
public class ContextProvider {
    private static final ContextProvider INSTANCE = new ContextProvider();
    private Context context;

    public static ContextProvider getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Prefers the application context and falls back to the given one when
        // getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
