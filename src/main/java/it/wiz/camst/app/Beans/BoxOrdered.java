/*
 * Keeps only the item name of an order box; a missing key reads as an empty string, as optString
 * returns.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

/**
 * One box of a past order, as the orders were sent: {"itemCode", "itemName"}.
 */
public class BoxOrdered {

    private String itemName;

    public BoxOrdered(JSONObject obj) {
        itemName = obj.optString("itemName");
    }

    public String getItemName() {
        return itemName;
    }
}
