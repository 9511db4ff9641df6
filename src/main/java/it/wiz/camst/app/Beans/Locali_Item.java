/*
 * Holds one location read from JSON, plus a distance that callers set afterwards. compareTo orders
 * locations by that distance through a static compare that follows Double.compare. Text fields
 * come from optString and flags from optBoolean, so absent keys give "" and false. Coordinates
 * stay as text, and nothing here computes a distance from them.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class Locali_Item implements Comparable<Locali_Item> {
  private String Id;
  private String Code;
  private String Title;
  private String Status;
  private String Latitudine;
  private String Longitudine;
  private String Address;
  private String PostCode;
  private String City;
  private String State;
  private String Phone;
  private String Opening;
  private String Note;
  private String receipt_alphacode;
  private String Type;
  private String ClientId;
  private String ClientTitle;
  private String BS4_url;
  /**
   * The constructor overwrites these initial false values with optBoolean. optBoolean also gives
   * false for a missing key and accepts the strings "true" or "false" in any case.
   */
  private boolean plates_details = false;
  private boolean okCardAvailable = false;
  private boolean fidelityCardAvailability = false;
  private boolean specialMenu = false;
  private boolean menu = false;
  /**
   * Not read from JSON; it stays 0 until setDistance is called. Until then every pair compares
   * equal, so a stable sort such as Collections.sort keeps the input order.
   */
  private float distance = 0;

  /**
   * oData must not be null. Several JSON keys differ from the field names; for example, "openings"
   * feeds Opening and "ok_card_availability" feeds okCardAvailable.
   */
  public Locali_Item(JSONObject oData) {
    this.Id = oData.optString("id");
    this.Code = oData.optString("code");
    this.Title = oData.optString("title");
    this.Status = oData.optString("status");
    this.Latitudine = oData.optString("latitude");
    this.Longitudine = oData.optString("longitude");
    this.Address = oData.optString("address");
    this.PostCode = oData.optString("post_code");
    this.City = oData.optString("city");
    this.State = oData.optString("state");
    this.Phone = oData.optString("phone");
    this.Opening = oData.optString("openings");
    this.Note = oData.optString("note");
    this.receipt_alphacode = oData.optString("receipt_alphacode");
    this.Type = oData.optString("type");
    this.ClientId = oData.optString("client_id");
    this.ClientTitle = oData.optString("client_title");
    this.BS4_url = oData.optString("BS4_url");
    this.plates_details = oData.optBoolean("plates_details");
    this.okCardAvailable = oData.optBoolean("ok_card_availability");
    this.fidelityCardAvailability = oData.optBoolean("fidelity_card_availability");
    this.specialMenu = oData.optBoolean("special_menu");
    this.menu = oData.optBoolean("menu");
  }

  /**
   * Ascending by distance, nearest first. The float values widen exactly to double before
   * comparing.
   */
  @Override
  public int compareTo(Locali_Item other) {
    return(compare(this.distance, other.getDistance()));
  }

  /**
   * Gives the same result as Double.compare: compare(1.5, 2.0) is -1, and compare(0.0, -0.0) is 1,
   * because the bits of -0.0 have the sign bit set and so form a negative long.
   */
  public static int compare(double x, double y) {
    if (x < y) {
      return -1;
    }
    if (x > y) {
      return 1;
    }
    // Equal or NaN values: order by bit pattern, as Double.compare does
    long xBits = Double.doubleToLongBits(x);
    long yBits = Double.doubleToLongBits(y);
    if (xBits == yBits) {
      return 0;
    }
    // A NaN maps to a bit pattern above that of positive infinity, so NaN distances sort after
    // every real one.
    return xBits < yBits ? -1 : 1;
  }

  public String getAddress() {
    return Address;
  }

  public String getBS4_url() {
    return BS4_url;
  }

  public String getCity() {
    return City;
  }

  public String getClientId() {
    return ClientId;
  }

  public String getClientTitle() {
    return ClientTitle;
  }

  public String getCode() {
    return Code;
  }

  public float getDistance() {
    return distance;
  }

  public String getId() {
    return Id;
  }

  public String getLatitudine() {
    return Latitudine;
  }

  public String getLongitudine() {
    return Longitudine;
  }

  public String getNote() {
    return Note;
  }

  public String getOpening() {
    return Opening;
  }

  public String getPhone() {
    return Phone;
  }

  public String getPostCode() {
    return PostCode;
  }

  public String getReceipt_alphacode() {
    return receipt_alphacode;
  }

  public String getState() {
    return State;
  }

  public String getStatus() {
    return Status;
  }

  /**
   * Never returns null. A Title set by the constructor is already non-null because optString
   * defaults to "".
   */
  public String getTitle() {
    return this.Title == null ? "" : this.Title;
  }

  public String getType() {
    return Type;
  }

  public boolean isFidelityCardAvailability() {
    return fidelityCardAvailability;
  }

  public boolean isMenu() {
    return menu;
  }

  public boolean isOkCardAvailable() {
    return okCardAvailable;
  }

  public boolean isPlates_details() {
    return plates_details;
  }

  public boolean isSpecialMenu() {
    return specialMenu;
  }

  public void setDistance(float distance) {
    this.distance = distance;
  }

  public void setFidelityCardAvailability(boolean fidelityCardAvailability) {
    this.fidelityCardAvailability = fidelityCardAvailability;
  }

  /**
   * Lets callers override, after construction, the flag read from "ok_card_availability".
   */
  public void setOkCardAvailable( boolean val) {
    this.okCardAvailable = val;
  }

  public void setReceipt_alphacode(String receipt_alphacode) {
    this.receipt_alphacode = receipt_alphacode;
  }

}
