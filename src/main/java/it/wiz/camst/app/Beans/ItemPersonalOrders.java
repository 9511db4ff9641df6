/*
 * Builds one order from JSON. The constructor copies the text fields with optString and wraps each
 * element of the "items" array in a BoxOrdered, collecting them into a list. compareTo parses the
 * "date" field, so sorting a list of orders puts the earliest first. Everything else is plain
 * getters and setters, and the item list is stored and returned by reference.
 */
package it.wiz.camst.app.Beans;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ItemPersonalOrders implements Comparable<ItemPersonalOrders> {
  private String status;
  private String orderCode;
  private String restaurantCode;
  private String date;
  private String creationDate;
  private String timeSlot;
  private String paymentMethod;
  private ArrayList<BoxOrdered> Items;
  private String totalPrice;
  private String paymentID;
  private String Note;

  public ItemPersonalOrders(JSONObject obj) {
    this.status = obj.optString("status");
    this.orderCode = obj.optString("orderCode");
    this.restaurantCode = obj.optString("restaurantCode");
    this.date = obj.optString("date");
    this.creationDate = obj.optString("creationDate");
    this.timeSlot = obj.optString("timeSlot");
    this.paymentMethod = obj.optString("paymentMethod");
    // A missing or non-array "items" key leaves the list empty, never null. Each element is passed
    // to BoxOrdered as whatever optJSONObject returns for it.
    JSONArray jsonItems = obj.optJSONArray("items");
    ArrayList<BoxOrdered> items = new ArrayList<>();
    if(jsonItems!=null) {
      for(int i = 0; i<jsonItems.length(); i++)
        items.add(new BoxOrdered(jsonItems.optJSONObject(i)));
    }
    this.Items = items;
    this.totalPrice = obj.optString("totalPrice");
    this.paymentID = obj.optString("paymentID");
    // The JSON key is lower-case "note" although the field is capitalised. Throughout this
    // constructor, missing keys give "" rather than null.
    this.Note = obj.optString("note");
  }

  @Override
  public int compareTo(ItemPersonalOrders other) {
    // A new formatter is made on every call because SimpleDateFormat keeps mutable state and
    // cannot be shared across threads. It uses the default time zone, which is the same for both
    // sides, so the order is unaffected.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      Date dti = sdf.parse(this.getDate());
      Date dtj = sdf.parse(other.getDate());
      // Negative when this order's date is earlier, so an ascending sort puts the oldest order
      // first. Both strings must match the year-month-day hour:minute:second pattern.
      return (dti.compareTo(dtj));
    } catch (ParseException e) {
      // An empty or differently formatted date, such as one from a missing "date" key, lands here
      // and the pair is treated as equal. Only ParseException is caught.
      e.printStackTrace();
      return 0;
    }
  }

  public String getCreationDate() {
    return creationDate;
  }

  public String getDate() {
    return date;
  }

  public ArrayList<BoxOrdered> getItems() {
    return Items;
  }

  public String getNote() {
    return Note;
  }

  public String getOrderCode() {
    return orderCode;
  }

  public String getPaymentID() {
    return paymentID;
  }

  public String getPaymentMethod() {
    return paymentMethod;
  }

  public String getRestaurantCode() {
    return restaurantCode;
  }

  public String getStatus() {
    return status;
  }

  public String getTimeSlot() {
    return timeSlot;
  }

  public String getTotalPrice() {
    return totalPrice;
  }

  public void setCreationDate(String creationDate) {
    this.creationDate = creationDate;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setItems(ArrayList<BoxOrdered> items) {
    Items = items;
  }

  public void setNote(String note) {
    Note = note;
  }

  public void setOrderCode(String orderCode) {
    this.orderCode = orderCode;
  }

  public void setPaymentID(String paymentID) {
    this.paymentID = paymentID;
  }

  public void setRestaurantCode(String restaurantCode) {
    this.restaurantCode = restaurantCode;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setTimeSlot(String timeSlot) {
    this.timeSlot = timeSlot;
  }

  public void setTotalPrice(String totalPrice) {
    this.totalPrice = totalPrice;
  }
}
