/*
 * RoundImageView with the clip radius set to half of the shorter side.
 */
package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;

/** An ImageView drawn inside a circle (avatars, voice icons). */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float cornerRadius() {
        // For example, an 80×60 view gives radius 30. The shape is a full circle only when the
        // view is square; otherwise it has rounded ends.
        return Math.min(getWidth(), getHeight()) / 2f;
    }
}
