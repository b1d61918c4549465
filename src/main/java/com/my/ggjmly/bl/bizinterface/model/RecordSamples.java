/*
 * Holds the recorded samples of one category, each with id, title, audio URL and fee as text.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/** Recorded (real voice) samples of a category: {"items":[{"id","title","mp3url","fee"}]}. */
public class RecordSamples implements Serializable {
    /**
     * Null when the reply lacks "items"; SamplesManager reports that as a failure.
     */
    public List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean implements Serializable {
        public String id;
        public String title;
        public String mp3url;
        /**
         * The fee is text; nothing here parses it.
         */
        public String fee;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getMp3url() {
            return mp3url;
        }

        public String getFee() {
            return fee;
        }
    }
}
