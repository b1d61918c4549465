/*
 * A Switch subclass with no behaviour of its own. The two constructors let it be built in code or
 * inflated from XML.
 */
package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** An on/off switch (settings rows). */
public class CheckSwitchButton extends Switch {

    public CheckSwitchButton(Context context) {
        super(context);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
