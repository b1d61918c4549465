/*
 * Two replies share these fields; totalFrames is a primitive, so it reads 0 when a reply omits it.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/** Synthesis replies: the split text (1012) and one synthesized frame's mp3 URL. */
public class SynInfos implements Serializable {
    public List<String> serverUri;
    public String taskId;
    public int totalFrames;
    public String rawMp3Url;
}
