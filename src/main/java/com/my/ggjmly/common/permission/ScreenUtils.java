/*
 * Reads the screen width and converts dp to pixels, with or without a Context.
 */
package com.my.ggjmly.common.permission;

import android.content.Context;
import android.content.res.Resources;

/** Screen size and dp to pixel conversion. */
public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp is 27.5, which gives 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** dp to pixels with the device's own density, for code that has no context at hand. */
    public static int dp(float dp) {
        // Resources.getSystem() needs no Context, and its metrics are the system's own display
        // metrics.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
