/*
 * Copies six text attributes from a JSON object, each from the key spelled like its field, into a
 * serializable bean that has getters only.
 */
package it.wiz.camst.app.Beans;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ItemPiattoMenuAllergeni implements Serializable {

  private String ataut;
  private String atbez;
  private String atinn;
  private String atnam;
  private String atwrt;
  private String atwtb;

  /**
   * obj must not be null. A missing key gives "" rather than null, and since there are no setters
   * the values are fixed once built.
   */
  public ItemPiattoMenuAllergeni(JSONObject obj) {
    this.atinn = obj.optString("atinn");
    this.atnam = obj.optString("atnam");
    this.atbez = obj.optString("atbez");
    this.atwrt = obj.optString("atwrt");
    this.atwtb = obj.optString("atwtb");
    this.ataut = obj.optString("ataut");
  }

  public String getAtaut() {
    return ataut;
  }

  public String getAtbez() {
    return atbez;
  }

  public String getAtinn() {
    return atinn;
  }

  public String getAtnam() {
    return atnam;
  }

  public String getAtwrt() {
    return atwrt;
  }

  public String getAtwtb() {
    return atwtb;
  }

}
