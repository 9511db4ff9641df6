/*
 * Holds a name, an icon and a list of CodiceLineeGastronomiche entries built from the
 * "gastronomicLinesCodes" array of a JSON object, all read-only after construction.
 */
package it.wiz.camst.app.Beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class LineeGastronomiche {
  private String icon;
  private String Name;
  private ArrayList<CodiceLineeGastronomiche> CodiciLinee;

  public LineeGastronomiche(JSONObject obj) {
    this.Name = obj.optString("name");
    this.icon = obj.optString("icon");
    JSONArray jsonCodes = obj.optJSONArray("gastronomicLinesCodes");

    // The list is created only when the array is present, so a missing key leaves getCodiciLinee
    // returning null rather than an empty list.
    if (jsonCodes != null) {
      CodiciLinee = new ArrayList<>();
      for (int i = 0; i < jsonCodes.length(); i++) {
        CodiciLinee.add(new CodiceLineeGastronomiche(jsonCodes.optJSONObject(i)));
      }
    }
  }

  public ArrayList<CodiceLineeGastronomiche> getCodiciLinee() {
    return CodiciLinee;
  }

  public String getIcon() {
    return icon;
  }

  public String getName() {
    return Name;
  }

}
