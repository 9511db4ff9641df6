/*
 * Turns one JSON movement record into a serializable bean. The constructor copies the scalar
 * fields with org.json opt getters, then builds the detail list by handing each element of the
 * "detail" array to ItemDetailMovement. After that the object is plain state behind getters and
 * setters, and the detail list is held by reference, not copied.
 */
package it.wiz.camst.app.Beans;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemMovimento implements Serializable {

  /**
   * These values come through optInt, so absent keys become 0 and a decimal value is truncated;
   * for example, 1250.7 becomes 1250.
   */
  private int amount, amount_post, amount_pre, bonus, chknr, optype, paytype;
  private String cash, ccust_r, company, companydescr, entrydate,freshnr_r, outlet, outletdescr, time;
  private ArrayList<ItemDetailMovement> detail;

  public ItemMovimento(JSONObject obj) {
    // With a null obj nothing is assigned: ints stay 0, strings stay null, and detail stays null
    // rather than becoming an empty list, so callers of getDetail must handle both cases.
    if (obj != null) {
      this.amount = obj.optInt("amount");
      this.amount_post = obj.optInt("amount_post");
      this.amount_pre = obj.optInt("amount_pre");
      this.bonus = obj.optInt("bonus");
      this.cash = obj.optString("cash");
      this.ccust_r = obj.optString("ccust_r");
      this.chknr = obj.optInt("chknr");
      this.company = obj.optString("company");
      this.companydescr = obj.optString("companydescr");
      this.entrydate = obj.optString("entrydate");
      this.freshnr_r = obj.optString("freshnr_r");
      this.optype = obj.optInt("optype");
      this.outlet = obj.optString("outlet");
      this.outletdescr = obj.optString("outletdescr");
      this.time = obj.optString("time");
      this.paytype = obj.optInt("paytype");

      // The list is built locally and assigned once, so for any non-null obj a missing or
      // non-array "detail" key yields an empty list, never null.
      ArrayList<ItemDetailMovement> details = new ArrayList<>();
      JSONArray detail = obj.optJSONArray("detail");
      if (detail != null) {
        for (int i = 0; i < detail.length(); i++) {
          // Each element must be a JSON object, because ItemDetailMovement reads from its argument
          // without a null check. A two-element array produces two entries in the same order.
          details.add(new ItemDetailMovement(detail.optJSONObject(i)));
        }
      }
      this.detail = details;
    }
  }

  public int getAmount() {
    return amount;
  }

  public int getAmount_post() {
    return amount_post;
  }

  public int getAmount_pre() {
    return amount_pre;
  }

  public int getBonus() {
    return bonus;
  }

  public String getCash() {
    return cash;
  }

  public String getCcust_r() {
    return ccust_r;
  }

  public int getChknr() {
    return chknr;
  }

  public String getCompany() {
    return company;
  }

  public String getCompanydescr() {
    return companydescr;
  }

  /**
   * Returns the stored list itself, so adding or removing entries through it changes this
   * movement.
   */
  public ArrayList<ItemDetailMovement> getDetail() {
    return detail;
  }

  public String getEntrydate() {
    return entrydate;
  }

  public String getFreshnr_r() {
    return freshnr_r;
  }

  public int getOptype() {
    return optype;
  }

  public String getOutlet() {
    return outlet;
  }

  public String getOutletdescr() {
    return outletdescr;
  }

  public int getPaytype() {
    return paytype;
  }

  public String getTime() {
    return time;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  public void setCash(String cash) {
    this.cash = cash;
  }

  public void setCcust_r(String ccust_r) {
    this.ccust_r = ccust_r;
  }

  public void setChknr(int chknr) {
    this.chknr = chknr;
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public void setCompanydescr(String companydescr) {
    this.companydescr = companydescr;
  }

  public void setDetail(ArrayList<ItemDetailMovement> detail) {
    this.detail = detail;
  }

  public void setEntrydate(String entrydate) {
    this.entrydate = entrydate;
  }

  public void setFreshnr_r(String freshnr_r) {
    this.freshnr_r = freshnr_r;
  }

  public void setOptype(int optype) {
    this.optype = optype;
  }

  public void setOutlet(String outlet) {
    this.outlet = outlet;
  }

  public void setOutletdescr(String outletdescr) {
    this.outletdescr = outletdescr;
  }

  public void setPaytype(int paytype) {
    this.paytype = paytype;
  }

  public void setTime(String time) {
    this.time = time;
  }
}
