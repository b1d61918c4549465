/*
 * A null order means the reply had no "order" key.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/** The real-voice order list reply: {"order":[{...RealInfo...}]}. */
public class Data implements Serializable {
    public List<RealInfo> order;
}
