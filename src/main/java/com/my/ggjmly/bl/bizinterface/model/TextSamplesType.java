/*
 * Holds a list of id/name categories; RecordSamplesType extends it, so both category lists parse
 * into the same item type.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/** Sample categories: {"items":[{"id":"1","name":"..."}]}. */
public class TextSamplesType implements Serializable {
    public List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * Id and name only, both kept as text.
     */
    public static class ItemsBean implements Serializable {
        public String id;
        public String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
