/*
 * Row-level callback: toggling hands over the sample's URL and whether it should now play, and
 * dubbing passes the row position.
 */
package com.my.ggjmly.common.listener;

/** What a row of an anchor's sample list asks for: play or stop its sample, or dub with it. */
public interface SampleActionListener {
    void onPlayToggle(String url, boolean isPlay);

    void onMakeClick(int position);
}
