/*
 * Builds a menu dish from JSON. The main constructor copies nearly every key into a String field
 * of the same name, turns the numeric "price" into text, derives the SpecialMenu flag from the
 * "sale" key, and wraps each entry of "allergens2" in an ItemPiattoMenuAllergeni. A second
 * constructor sets only the title. The bean is read-only apart from Tag, which is never loaded
 * from JSON and is set by callers.
 */
package it.wiz.camst.app.Beans;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ItemPiattoMenu implements Serializable {

  /**
   * Except where noted below, each String field is read with optString from the key spelled
   * exactly like the field. A missing key becomes "", and numeric values are kept in their text
   * form, unparsed.
   */
  private String id;
  private String title;
  private String price;
  private String code;
  private String custom_price;
  private String status;
  private String calories;
  private String category;
  private String sub_category;
  private String icon;
  private String video;
  private String calories_unit_of_measure;
  private String service_plate;
  private String plate_type;
  private String plate_of_the_day;
  private String category_code;
  private String category3;
  private String gastronomic_line_code;
  private String gastronomic_line_title;
  private String gastronomic_line_icon;
  private String note;
  private String almcod;
  private String energiac100gv;
  private String energiac100gu;
  private String energiaj100gv;
  private String energiaj100gu;
  private String grassi100gv;
  private String grassi100gu;
  private String grassias100gv;
  private String grassias100gu;
  private String carboidrati100gv;
  private String carboidrati100gu;
  private String carboidratizu100gv;
  private String carboidratizu100gu;
  private String proteine100gv;
  private String proteine100gu;
  private String sale100gv;
  private String sale100gu;
  private String chgdat;
  private String chgtim;
  private boolean SpecialMenu;
  private String allergens;
  private ArrayList<ItemPiattoMenuAllergeni> allergens2;
  private String EnergiaPorzioneMedia;
  /**
   * Not read from JSON; it is 0 until setTag is called.
   */
  private int Tag;

  /**
   * obj must not be null, because every line dereferences it.
   */
  public ItemPiattoMenu(JSONObject obj) {
    this.id = obj.optString("id");
    this.title = obj.optString("title");
    // optDouble yields NaN for a missing or non-numeric price, so the text becomes "NaN". The
    // value goes through double-to-String conversion, so a price of 4 becomes "4.0" and 4.5
    // becomes "4.5".
    this.price = "" + obj.optDouble("price");
    this.code = obj.optString("code");
    this.custom_price = obj.optString("custom_price");
    this.status = obj.optString("status");
    this.calories = obj.optString("calories");
    this.category = obj.optString("category");
    this.sub_category = obj.optString("sub_category");
    this.icon = obj.optString("icon");
    this.video = obj.optString("video");
    this.calories_unit_of_measure = obj.optString("calories_unit_of_measure");
    this.service_plate = obj.optString("service_plate");
    this.plate_type = obj.optString("plate_type");
    this.plate_of_the_day = obj.optString("plate_of_the_day");
    this.category_code = obj.optString("category_code");
    this.category3 = obj.optString("category3");
    this.gastronomic_line_code = obj.optString("gastronomic_line_code");
    this.gastronomic_line_title = obj.optString("gastronomic_line_title");
    this.gastronomic_line_icon = obj.optString("gastronomic_line_icon");
    this.note = obj.optString("note");
    this.almcod = obj.optString("almcod");
    this.energiac100gv = obj.optString("energiac100gv");
    this.energiac100gu = obj.optString("energiac100gu");
    this.energiaj100gv = obj.optString("energiaj100gv");
    this.energiaj100gu = obj.optString("energiaj100gu");
    this.grassi100gv = obj.optString("grassi100gv");
    this.grassi100gu = obj.optString("grassi100gu");
    this.grassias100gv = obj.optString("grassias100gv");
    this.grassias100gu = obj.optString("grassias100gu");
    this.carboidrati100gv = obj.optString("carboidrati100gv");
    this.carboidrati100gu = obj.optString("carboidrati100gu");
    this.carboidratizu100gv = obj.optString("carboidratizu100gv");
    this.carboidratizu100gu = obj.optString("carboidratizu100gu");
    this.proteine100gv = obj.optString("proteine100gv");
    this.proteine100gu = obj.optString("proteine100gu");
    this.sale100gv = obj.optString("sale100gv");
    this.sale100gu = obj.optString("sale100gu");
    this.chgdat = obj.optString("chgdat");
    this.chgtim = obj.optString("chgtim");
    // True only when the integer under "sale" is exactly 1. A missing key or 0 gives false, and a
    // string "1" also counts because optInt parses numeric strings. This key is separate from the
    // sale100gv and sale100gu fields, which come from their own keys.
    this.SpecialMenu = obj.optInt("sale") == 1;
    JSONArray jsonAllergens = obj.optJSONArray("allergens2");
    allergens2 = new ArrayList<>();
    // The null test sits in the loop condition, so a missing "allergens2" array leaves an empty
    // list rather than null.
    for (int i=0; jsonAllergens != null && i<jsonAllergens.length(); i++) {
      // Each element must be a JSON object, because the allergen constructor reads from its
      // argument without a null check.
      allergens2.add(new ItemPiattoMenuAllergeni(jsonAllergens.optJSONObject(i)));
    }
    // The plain "allergens" text is kept alongside the parsed list. The two are read
    // independently, and nothing checks that they agree.
    this.allergens = obj.optString("allergens");
    this.EnergiaPorzioneMedia = obj.optString("EnergiaPorzioneMedia");
  }

  /**
   * Sets only the title. Every other String stays null, allergens2 is null rather than empty,
   * SpecialMenu is false and Tag is 0, so getters on such an instance need null handling.
   */
  public  ItemPiattoMenu(String Title){
    this.title = Title;
  }

  public ArrayList<ItemPiattoMenuAllergeni> getAllergens2() {
    return allergens2;
  }

  public String getCalories() {
    return this.calories;
  }

  public String getCarboidrati100gu() {
    return this.carboidrati100gu;
  }

  public String getCarboidrati100gv() {
    return this.carboidrati100gv;
  }

  public String getCarboidratizu100gu() {
    return this.carboidratizu100gu;
  }

  public String getCarboidratizu100gv() {
    return this.carboidratizu100gv;
  }

  public String getCategory() {
    return this.category;
  }

  public String getCategory_code() {
    return category_code;
  }

  public String getCategory3() {
    return category3;
  }

  public String getCode() {
    return this.code;
  }

  public String getCustom_price() {
    return this.custom_price;
  }

  public String getEnergiac100gu() {
    return this.energiac100gu;
  }

  public String getEnergiac100gv() {
    return this.energiac100gv;
  }

  public String getEnergiaPorzioneMedia() {
    return EnergiaPorzioneMedia;
  }

  public String getGastronomic_line_code() {
    return gastronomic_line_code;
  }

  public String getGastronomic_line_icon() {
    return gastronomic_line_icon;
  }

  public String getGrassi100gu() {
    return this.grassi100gu;
  }

  public String getGrassi100gv() {
    return this.grassi100gv;
  }

  public String getGrassias100gu() {
    return this.grassias100gu;
  }

  public String getGrassias100gv() {
    return this.grassias100gv;
  }

  public String getIcon() {
    return this.icon;
  }

  public String getId() {
    return this.id;
  }

  public String getNote() {
    return note;
  }

  public String getPlate_of_the_day() {
    return plate_of_the_day;
  }

  public String getPlate_type() {
    return plate_type;
  }

  public String getPrice() {
    return this.price;
  }

  public String getProteine100gu() {
    return this.proteine100gu;
  }

  public String getProteine100gv() {
    return this.proteine100gv;
  }

  public String getSale100gu() {
    return this.sale100gu;
  }

  public String getSale100gv() {
    return this.sale100gv;
  }

  public String getStatus() {
    return status;
  }

  public String getSub_category() {
    return sub_category;
  }

  public int getTag() {
    return Tag;
  }

  public String getTitle() {
    return this.title;
  }

  public boolean isSpecialMenu() {
    return SpecialMenu;
  }

  public void setTag(int tag) {
    Tag = tag;
  }

}
