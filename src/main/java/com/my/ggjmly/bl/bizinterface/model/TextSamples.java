/*
 * Holds the text samples of one category; each keeps its text, voice name and the URLs of its
 * audio and lyric.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/** Text samples of a category: {"items":[{"id","title","text","anchorname","mp3url","lrcurl"}]}. */
public class TextSamples implements Serializable {
    /**
     * Null when the reply lacks "items"; SamplesManager then calls onFail.
     */
    public List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * No setters, so after parsing these values change only through the public fields.
     */
    public static class ItemsBean implements Serializable {
        public String id;
        public String title;
        public String text;
        public String anchorname;
        public String mp3url;
        public String lrcurl;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getAnchorname() {
            return anchorname;
        }

        public String getMp3url() {
            return mp3url;
        }

        public String getLrcurl() {
            return lrcurl;
        }
    }
}
