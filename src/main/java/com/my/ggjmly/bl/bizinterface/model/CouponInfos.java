/*
 * Holds text only; callers parse the price and times themselves, since nothing here converts them.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;

/** A coupon: price off, description, validity (epoch seconds as text, and as a date text). */
public class CouponInfos implements Serializable {
    public String price;
    public String desc;
    public String start_time;
    public String end_time;
    public String endtime;
}
