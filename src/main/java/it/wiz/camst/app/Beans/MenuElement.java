/*
 * Copies six menu attributes from a JSON object into String fields that have getters only, so each
 * instance is fixed once built.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class MenuElement {

  private String menu_id;
  private String menu_date;
  private String menu_restaurant_id;
  private String menu_creation_date;
  private String menu_creation_date_dmy;
  private String menu_active;

  /**
   * obj must not be null. Each value is read from the key spelled like its field, and a missing
   * key gives "". menu_active and the dates stay unparsed text, so the two creation-date forms are
   * stored independently and nothing checks that they agree.
   */
  public MenuElement(JSONObject obj) {
    this.menu_id = obj.optString("menu_id");
    this.menu_date = obj.optString("menu_date");
    this.menu_restaurant_id = obj.optString("menu_restaurant_id");
    this.menu_creation_date = obj.optString("menu_creation_date");
    this.menu_creation_date_dmy = obj.optString("menu_creation_date_dmy");
    this.menu_active = obj.optString("menu_active");
  }

  public String getMenu_active() {
    return menu_active;
  }

  public String getMenu_creation_date() {
    return menu_creation_date;
  }

  public String getMenu_creation_date_dmy() {
    return menu_creation_date_dmy;
  }

  public String getMenu_date() {
    return menu_date;
  }

  public String getMenu_id() {
    return menu_id;
  }

  public String getMenu_restaurant_id() {
    return menu_restaurant_id;
  }
}
