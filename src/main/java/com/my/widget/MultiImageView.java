/*
 * A plain ImageView subclass that adds nothing beyond the code and XML constructors.
 */
package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image that takes repeated taps (the about page's logo). */
public class MultiImageView extends ImageView {

    public MultiImageView(Context context) {
        super(context);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
