/*
 * Holds the promo page image and text read from a JSON object's image and text keys; a null object
 * or a missing key gives empty strings, never null.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class PaginaPromo {


    private String Url_Immagine;
    private String TestoPromo;


    public PaginaPromo(JSONObject param)
    {
        if(param!=null)
        {
            this.Url_Immagine = param.optString("image");
            this.TestoPromo = param.optString("text");
        }
        else {
            this.Url_Immagine= "";
            this.TestoPromo= "";
        }
    }


    public String getTestoPromo() {
        return TestoPromo;
    }

    public String getUrl_Immagine() {
        return Url_Immagine;
    }
}
