/*
 * A SeekBar that listens to itself and forwards to a single ProgressListener. It reports value
 * changes the user makes while dragging, and every release of the thumb.
 */
package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The editor's pause-length slider (0..100, tenths of a second): reports each change and the end of a drag. */
public class DelayTimeView extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private ProgressListener listener;

    public DelayTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(this);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out setProgress calls made in code, so restoring a saved value is not
        // echoed back to the listener.
        if (listener != null && fromUser) {
            listener.onProgressChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sent at the end of every drag, even when the value did not change. A listener added
        // later receives nothing until its first drag.
        if (listener != null) {
            listener.onProgressStop();
        }
    }

    public interface ProgressListener {
        void onProgressStop();

        void onProgressChanged(int progress);
    }
}
