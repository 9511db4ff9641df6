/*
 * Reads one line of a movement's detail from a JSON object into a serializable bean holding an
 * item code, a description and a quantity.
 */
package it.wiz.camst.app.Beans;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemDetailMovement implements Serializable {
  private int qty;
  private String item;
  private String itemdescr;

  /**
   * obj must not be null, because it is read directly. Missing keys give "" for the strings and 0
   * for qty, and a decimal qty such as 2.5 is truncated to 2.
   */
  public ItemDetailMovement(JSONObject obj) {
    this.item = obj.optString("item");
    this.itemdescr = obj.optString("itemdescr");
    this.qty = obj.optInt("qty");
  }

  public String getItem() {
    return item;
  }

  public String getItemdescr() {
    return itemdescr;
  }

  public int getQty() {
    return qty;
  }

  public void setItem(String item) {
    this.item = item;
  }

  public void setItemdescr(String itemdescr) {
    this.itemdescr = itemdescr;
  }

  public void setQty(int qty) {
    this.qty = qty;
  }
}
