package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/** The server's anchor list: {"anchors":[{"anchor":{...},"sample":[...]}]}. */
public class AnchorDetails implements Serializable {
    public List<AnchorsBean> anchors;

    public List<AnchorsBean> getAnchors() {
        return anchors;
    }

    public static class AnchorsBean implements Serializable {
        public AnchorBean anchor;
        public List<SampleBean> sample;

        public AnchorBean getAnchor() {
            return anchor;
        }

        public List<SampleBean> getSample() {
            return sample;
        }

        public static class AnchorBean implements Serializable {
            public String id;
            public String name;
            public String desc;
            public String character;
            public String gender;
            public String lg;
            public String price;
            public String type;
            public String url;
            public String icon;
            public String vaild;
            public String issvip;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getDesc() {
                return desc;
            }

            public String getPrice() {
                return price;
            }

            public String getIcon() {
                return icon;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        public static class SampleBean implements Serializable {
            public String name;
            public String desc;
            public String url;

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
