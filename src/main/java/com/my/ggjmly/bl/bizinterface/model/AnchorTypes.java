/*
 * Holds the voice category list; each item keeps its id, name, type and tag as text.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/** Voice categories: {"items":[{"id":"1","name":"...","type":"1","tag":"..."}]}. */
public class AnchorTypes implements Serializable {
    /**
     * Null when the reply lacks "items"; setItems lets code replace the list after parsing.
     */
    public List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One category; tag has no setter, unlike the other fields, so it changes only through the
     * public field or parsing.
     */
    public static class ItemsBean implements Serializable {
        public String id;
        public String name;
        public String type;
        public String tag;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTag() {
            return tag;
        }
    }
}
