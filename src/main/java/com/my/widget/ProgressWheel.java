/*
 * Draws a stroked 270° arc inside the padding and moves its start angle forward 6° on each draw.
 * It then asks for another frame while visible, so it animates without a separate animator.
 * setBarWidth changes both the stroke and the inset.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A spinning arc that shows the app is busy. */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int barWidth = 4;
    /**
     * The start angle in degrees. The modulo keeps it within 0..354 in steps of 6.
     */
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF5B7CF7);
        paint.setStrokeWidth(barWidth);
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        paint.setStrokeWidth(barWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc is inset by half the stroke so the thick edge stays inside the padding box. For
        // example, width 4 in a 100px view without padding draws on a 2..98 box.
        float half = barWidth / 2f;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(bounds, angle, 270, false, paint);
        angle = (angle + 6) % 360;
        // Any visibility other than VISIBLE ends the frame loop. Setting the view visible again
        // invalidates it, and the next onDraw restarts the loop.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
