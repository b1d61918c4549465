/*
 * Clips the normal ImageView drawing to a rounded rectangle. Subclasses set the radius by
 * overriding cornerRadius(). The path is rebuilt on every draw, so it follows size changes.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView with rounded corners (work covers). */
public class RoundImageView extends ImageView {
    private final Path clip = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The corner radius: an eighth of the shorter side. */
    protected float cornerRadius() {
        return Math.min(getWidth(), getHeight()) / 8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = cornerRadius();
        clip.reset();
        // Covers the whole view and ignores padding. For example, 160×120 gives a radius of 120 /
        // 8 = 15.
        clip.addRoundRect(0, 0, getWidth(), getHeight(), r, r, Path.Direction.CW);
        // save and restore confine the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
