/*
 * A SeekBar over 0..100 that listens to itself and passes every value change to a single
 * ProgressListener.
 */
package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The speed scale (0..100, 50 = normal speed): reports the value as the user moves it. */
public class ScaleView extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private ProgressListener listener;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(this);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // There is no fromUser check here, so changes made with setProgress in code are reported
        // as well.
        if (listener != null) {
            listener.onProgressChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface ProgressListener {
        /**
         * The int progress widens to float when passed; for example, 50 arrives as 50.0.
         */
        void onProgressChanged(float progress);
    }
}
