/*
 * Sets a resource drawable, scaled to the given pixel size, as the end compound drawable of a
 * TextView.
 */
package com.my.ggjmly.common.permission;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/** Puts an icon of a given size (px) at the end of a text. */
public class DrawableUtils {
    public static void setDrawable(Context context, TextView view, int drawableRes, int width, int height) {
        Drawable d = ContextCompat.getDrawable(context, drawableRes);
        // setCompoundDrawables draws at the drawable's bounds, so these must be set first. A
        // missing resource gives null, which clears the end icon.
        if (d != null) d.setBounds(0, 0, width, height);
        view.setCompoundDrawables(null, null, d, null);
    }
}
