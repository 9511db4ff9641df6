/*
 * Describes a menu category read from JSON: name, two icons, a colour, and either a flat list of
 * plate codes or a list of sub-categories that each carry their own plate codes. Which list is
 * filled depends on whether "platesCode" is present. The other getter returns null, so callers
 * must check for null to tell the two shapes apart.
 */
package it.wiz.camst.app.Beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategorieMenu
{
	private String Name;
	private String Icon;
	private String IconPiccola;
	private String Colore;
	private ArrayList<CodiciPiatti> CodiciPiatti;
	private ArrayList<CodiciPiattiSottoCategoria> CodiciSottoCategorie;

	public CategorieMenu(JSONObject obj)
	{
		Name = obj.optString("name");
		Icon = obj.optString("icon");
		IconPiccola = obj.optString("icona_piccola");
		Colore = obj.optString("color");
		JSONArray jsonArrayPiatti =  obj.optJSONArray("platesCode");

		// An empty "platesCode" array still takes this branch, giving an empty plate list and null
		// sub-categories.
		if (jsonArrayPiatti != null)
		{
			CodiciPiatti = new ArrayList<>();

			for(int i=0;i<jsonArrayPiatti.length();i++){
				CodiciPiatti.add(new CodiciPiatti(jsonArrayPiatti.optJSONObject(i)));
			}
		}
		else
		{
			// no plate codes: the category is split into sub-categories
			CodiciSottoCategorie = new ArrayList<>();

			JSONArray jsonArraySottoCat =  obj.optJSONArray("subCategories");

		    if (jsonArraySottoCat != null)
			{
				for(int i=0;i<jsonArraySottoCat.length();i++)
				{
					CodiciSottoCategorie.add(new CodiciPiattiSottoCategoria(jsonArraySottoCat.optJSONObject(i)));
				}
			}
		}
	}

	public ArrayList<CodiciPiatti> getCodiciPiatti() {
		return CodiciPiatti;
	}

	public ArrayList<CodiciPiattiSottoCategoria> getCodiciSottoCategorie() {
		return CodiciSottoCategorie;
	}

	public String getColore() {
		return Colore;
	}

	public String getIcon() {
		return Icon;
	}

	public String getIconPiccola() {
		return IconPiccola;
	}

	public String getName() {
		return Name;
	}
}
