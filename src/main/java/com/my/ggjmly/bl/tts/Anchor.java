/*
 * Wraps a parsed AnchorDetail with a display icon and answers gender and language questions from
 * its fields.
 */
package com.my.ggjmly.bl.tts;

import com.my.ggjmly.bl.bizinterface.model.AnchorDetail;

import java.io.Serializable;

/**
 * A synthesis voice with the local icon it is shown with (-1 = none yet). Gender "1" is a man,
 * "0" a woman, "2" a child; a language not starting with "zh" makes a foreign voice.
 */
public class Anchor implements Serializable {

    private AnchorDetail mDetail;
    /**
     * Stays -1 when the one-argument constructor is used.
     */
    private int mIcon = -1;

    public Anchor(AnchorDetail detail) {
        mDetail = detail;
    }

    public Anchor(AnchorDetail detail, int icon) {
        mDetail = detail;
        mIcon = icon;
    }

    public AnchorDetail getDetail() {
        return mDetail;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public boolean isChild() {
        // Constant-first equals, so a null gender simply gives false; a missing anchor object also
        // gives false.
        return mDetail.getAnchor() != null && "2".equals(mDetail.getAnchor().gender);
    }

    public boolean isMan() {
        return mDetail.getAnchor() != null && "1".equals(mDetail.getAnchor().gender);
    }

    public boolean isForeigner() {
        String lg = mDetail.getAnchor() == null ? null : mDetail.getAnchor().getLg();
        // Case is ignored: "ZH-cn" counts as Chinese and "en" as foreign; a null lg is not
        // foreign.
        return lg != null && !lg.toLowerCase().startsWith("zh");
    }
}
