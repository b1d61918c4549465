package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;

/** One VIP / charge plan: {"productId":"vip_month","quantity":"30","promotionPrice":"25"}. */
public class ChargeInfo implements Serializable {
    public String productId;
    public String quantity;
    public String promotionPrice;

    public String getProductId() {
        return productId;
    }

    public String getQuantity() {
        return quantity;
    }

    public int getQuantityInt() {
        try {
            return Integer.parseInt(quantity);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }
}
