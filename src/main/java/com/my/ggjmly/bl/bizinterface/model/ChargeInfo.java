/*
 * Holds one plan and parses a reply's plan list.
 */
package com.my.ggjmly.bl.bizinterface.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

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

    /**
     * Missing or non-numeric text gives 0: "30" gives 30, while "30天" or null gives 0.
     */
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

    /** The plans of a "1063" reply. */
    public static List<ChargeInfo> plansOf(JSONObject reply) {
        // A reply without "plans" parses "[]", giving an empty list; the TypeToken subclass keeps
        // the element type ChargeInfo at run time.
        return new Gson().fromJson(reply.optString("plans", "[]"), new TypeToken<List<ChargeInfo>>() {
        }.getType());
    }
}
