/*
 * Callback pair a sample list uses to report playback state and row selection, each with a row
 * position and a type.
 */
package com.my.ggjmly.common.listener;

/**
 * Hears a sample list: which row plays (type -1 when it stopped) and which row was picked.
 */
public interface PlayListener {
    void setPlaying(int position, int type);

    void onItemClick(int position, int type);
}
