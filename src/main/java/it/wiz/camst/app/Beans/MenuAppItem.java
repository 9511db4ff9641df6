/*
 * Holds an icon name, a display name, an id and an optional Bitmap. An instance is filled from
 * JSON, made as an empty placeholder, or built from an id and a name with a fixed icon.
 */
package it.wiz.camst.app.Beans;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class MenuAppItem {
  private String icon;
  private String Name;
  private String id;
  /**
   * Never read from JSON; it is null until setBitmap is called.
   */
  private Bitmap bitmap;

  public MenuAppItem(JSONObject object) {
    this.icon = object.optString("icon");
    this.Name = object.optString("name");
    this.id = object.optString("id");
  }

  public MenuAppItem() {
    this.icon = "";
    this.Name = "";
    // In this placeholder the only non-empty value is the id "VUOTO"; icon and name are empty
    // strings.
    this.id = "VUOTO";
  }

  public MenuAppItem(String id, String name) {
    // Always starts with the "carrello_nero" icon; setIcon can change it later.
    this.icon = "carrello_nero";
    this.Name = name;
    this.id = id;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public String getIcon() {
    return icon;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return Name;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    Name = name;
  }
}
