/*
 * Wraps the anchor list so it parses in one step; each element is also an AnchorDetail.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/** The server's anchor list: {"anchors":[{"anchor":{...},"sample":[...]}]}. */
public class AnchorDetails implements Serializable {
    /**
     * Null when the reply has no "anchors" key.
     */
    public List<AnchorsBean> anchors;

    public List<AnchorsBean> getAnchors() {
        return anchors;
    }

    /** One anchor of the list: the same record as an AnchorDetail (its AnchorBean and SampleBean). */
    public static class AnchorsBean extends AnchorDetail {
    }
}
