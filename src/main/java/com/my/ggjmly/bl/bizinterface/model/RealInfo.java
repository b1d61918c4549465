/*
 * Holds an order's ids, status, money, anchor, sample, text, music and result fields, all as text.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;

/** A real (human) voice order, as the server lists it and as the order screens pass it on. */
public class RealInfo implements Serializable {
    public String id;
    public String out_trade_no;
    public String originTradeNo;
    public String status;
    public String fee;
    public String paid;
    public String giftcard;
    public String anchorid;
    public String anchorname;
    public String anchorprice;
    public String anchorPic;
    public String samplename;
    public String sampleurl;
    public String text;
    public String textlength;
    public String bgmurl;
    public String bgmname;
    public String videourl;
    public String resulturl;
    public String mp3worksName;
    /**
     * Starts as "", so an order built without a note holds an empty text rather than null.
     */
    public String note = "";
    public String telephone;
}
