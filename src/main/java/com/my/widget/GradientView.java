/*
 * A TextView that sets its own look in code: a horizontal two-colour gradient background, white
 * centred text and rounded ends.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text button on a left-to-right colour gradient with round ends. */
public class GradientView extends TextView {
    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF5B7CF7, 0xFFB35BF7});
        // GradientDrawable caps the radius at half the shorter side, so 100 gives semicircular
        // ends on any button shorter than 200px.
        bg.setCornerRadius(100f);
        // The constructor runs after the XML attributes are applied, so this replaces any
        // background given in the layout.
        setBackground(bg);
        setTextColor(Color.WHITE);
        setGravity(android.view.Gravity.CENTER);
    }
}
