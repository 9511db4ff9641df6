/*
 * Reads one take-away box offer from a JSON object: project, client and restaurant identifiers,
 * article code, title, composition, description and price. String fields default to empty when
 * their keys are missing, but the price is parsed from its text form and has no default.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class ItemBoxTakeAway {

    private String id;
    private String projectCode;
    private String clientCode;
    private String restaurantCode;
    private String codiceArticolo;
    private String titolo;
    private String composizione;
    private String descrizione;
    private Double Prezzo;

    public ItemBoxTakeAway(JSONObject data){

        id = data.optString("id");
        projectCode = data.optString("projectCode");
        clientCode = data.optString("clientCode");
        restaurantCode = data.optString("restaurantCode");
        codiceArticolo = data.optString("boxlunchCode");
        titolo = data.optString("name");
        composizione = data.optString("composition");
        descrizione = data.optString("description");
        // optString gives the price as text, e.g. a numeric 4.5 or the string "4.5" both become
        // "4.5", which parseDouble turns into 4.5; a missing key gives "", and parseDouble then
        // throws NumberFormatException out of the constructor, so "price" must hold a number.
        Prezzo = Double.parseDouble(data.optString("price"));
    }

    public String getClientCode() {
        return clientCode;
    }

    public String getCodiceArticolo() {
        return codiceArticolo;
    }

    public String getComposizione() {
        return composizione;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getId() {
        return id;
    }

    public Double getPrezzo() {
        return Prezzo;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getRestaurantCode() {
        return restaurantCode;
    }

    public String getTitolo() {
        return titolo;
    }
}
