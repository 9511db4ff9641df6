/*
 * Collects the take-away boxes listed under "lunchBoxes" in a JSON object as ItemBoxTakeAway
 * items; the box date is not read from JSON and is only set through setDataBox.
 */
package it.wiz.camst.app.Beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoxTakeAway
{
	private String DataBox;
	private ArrayList<ItemBoxTakeAway> ElencoBox;

	public BoxTakeAway(JSONObject obj)
	{
	    // Created before the lookup so the list is empty, never null, when "lunchBoxes" is
	    // missing.
	    ElencoBox = new ArrayList<>();
		JSONArray jsonArrayBox = obj.optJSONArray("lunchBoxes");

		if (jsonArrayBox != null)
		{
			for(int i=0;i<jsonArrayBox.length();i++){
			    ElencoBox.add(new ItemBoxTakeAway(jsonArrayBox.optJSONObject(i)));
	        }
		}

	}

	public String getDataBox() {
		return DataBox;
	}

	public ArrayList<ItemBoxTakeAway> getElencoBox() {
		return ElencoBox;
	}

	public void setDataBox(String dataBox) {
		DataBox = dataBox;
	}
}
