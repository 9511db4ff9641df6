/*
 * Reads the locale key into a string id and the scaglioni_associati array into a list of strings.
 */
package it.wiz.camst.app.Beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class localiScaglioni {
    private String idLocale;
    private ArrayList<String> scaglioniAssociati;

    public localiScaglioni(JSONObject obj) {
        this.idLocale= obj.optString("locale");
        JSONArray scaglioni = obj.optJSONArray("scaglioni_associati");
        // The list is created before the null check, so a missing or non-array key gives an empty
        // list, not null.
        scaglioniAssociati = new ArrayList<>();
        if(scaglioni != null){
            for (int i = 0; i< scaglioni.length(); i++){
               // optString turns each entry into text, so numeric entries are stored as their
               // string form.
               String scaglione = scaglioni.optString(i);
               scaglioniAssociati.add(scaglione);
            }
        }
    }

    public String getIdLocale() {
        return idLocale;
    }
    public ArrayList<String> getScaglioniAssociati() {
        return scaglioniAssociati;
    }


    public void setIdLocale(String idLocale) {
        this.idLocale = idLocale;
    }

    public void setScaglioniAssociati(ArrayList<String> scaglioniAssociati) {
        this.scaglioniAssociati = scaglioniAssociati;
    }
}
