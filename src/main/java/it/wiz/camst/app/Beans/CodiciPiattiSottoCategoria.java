/*
 * Models a named sub-category with its own list of plate codes; CategorieMenu builds one for each
 * "subCategories" entry.
 */
package it.wiz.camst.app.Beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodiciPiattiSottoCategoria
{
	private String name;
	private ArrayList<CodiciPiatti> CodiciPiatti;

	public CodiciPiattiSottoCategoria(JSONObject obj)
	{
		 name = obj.optString("name");
		JSONArray jsonArrayPiatti =  obj.optJSONArray("platesCode");

		// The plate list is only created when "platesCode" is present; otherwise getCodiciPiatti
		// returns null, not an empty list.
		if (jsonArrayPiatti != null)
		{
			CodiciPiatti = new ArrayList<>();

			for(int i=0;i<jsonArrayPiatti.length();i++){
				CodiciPiatti.add(new CodiciPiatti(jsonArrayPiatti.optJSONObject(i)));
			}
		}

	}


	public ArrayList<CodiciPiatti> getCodiciPiatti() {
		return CodiciPiatti;
	}

	public String getName() {
		return name;
	}
}
