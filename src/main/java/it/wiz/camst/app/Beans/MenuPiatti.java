/*
 * Builds the dish menu configuration from a JSON object: the categoriesType string plus one
 * CategorieMenu for each element of the categories array, with getters exposing both.
 */
package it.wiz.camst.app.Beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuPiatti {


    private String TypeCategorie;
    private ArrayList<CategorieMenu> Categorie;


    /**
     * A null param gives an empty type and a null list. A param without a categories array also
     * gives a null list, so callers must null-check getCategorie.
     */
    public MenuPiatti(JSONObject param){
        if(param!=null) {
            this.TypeCategorie = param.optString("categoriesType");
            JSONArray json = param.optJSONArray("categories");
            if(json!=null)
            {
                this.Categorie = new ArrayList<>();
                for(int s = 0;s<json.length();s++ )
                {
                    Categorie.add(new CategorieMenu(json.optJSONObject(s)));
                }
            }
        }
        else
        {
            this.TypeCategorie = "";
        }
    }

    public ArrayList<CategorieMenu> getCategorie() {
        return Categorie;
    }

    public String getTypeCategorie() {
        return TypeCategorie;
    }
}
