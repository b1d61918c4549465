/*
 * Holds one split-up text: the list of text pieces with an index, a delay and a delay measured in
 * frames. Only toString derives anything, reporting the list size as the total frame count.
 */
package com.my.ggjmly.bl.tts;

import java.util.List;

public class SplitText {
    private List<String> texts;
    private int index;
    private float delay;
    private int delayFrame;

    public float getDelay() {
        return delay;
    }

    public int getDelayFrame() {
        return delayFrame;
    }

    public int getIndex() {
        return index;
    }

    public List<String> getTexts() {
        return texts;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setDelayFrame(int delayFrame) {
        this.delayFrame = delayFrame;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }

    @Override
    public String toString() {
        // Reads texts.size(), so texts must be set before this is called.
        return "SplitText{" +
                "index=" + index +
                ", delay=" + delay +
                ", total frame=" + texts.size() +
                ", delayFrame=" + delayFrame +
                ", texts=" + texts +
                '}';
    }
}
