/*
 * Parses an active promotion from JSON into its validity start and end strings, a list of
 * scaglionePromozione tiers and a list of localiScaglioni entries. Setters allow each value to be
 * replaced after parsing.
 */
package it.wiz.camst.app.Beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromozioniAttive {

    private String validaDal;
    private String validaAl;

    private ArrayList<scaglionePromozione> elencoScaglioni;
    private ArrayList<localiScaglioni> elencoLocali;

    /**
     * A null json leaves every field null, lists included. A non-null one always gets two lists,
     * which are empty when the scaglioni or locali_promozioni array is missing, and missing date
     * keys become empty strings.
     */
    public PromozioniAttive(JSONObject json)
    {
        if(json!=null)
        {
            this.validaDal=json.optString("valida_dal");
            this.validaAl=json.optString("valida_al");
            // These locals shadow the list fields of the same name, so the loops below go through
            // this to reach the lists.
            JSONArray elencoScaglioni = json.optJSONArray("scaglioni");
            JSONArray elencoLocali = json.optJSONArray("locali_promozioni");
            this.elencoScaglioni = new ArrayList<>();
            this.elencoLocali = new ArrayList<>();

            if(elencoScaglioni!=null)
            {
                for(int s=0;s<elencoScaglioni.length();s++)
                {
                    this.elencoScaglioni.add(new scaglionePromozione(elencoScaglioni.optJSONObject(s)));
                }
            }

            if(elencoLocali!=null)
            {
                for(int s=0;s<elencoLocali.length();s++)
                {
                    this.elencoLocali.add(new localiScaglioni(elencoLocali.optJSONObject(s)));
                }
            }
        }


    }

    public ArrayList<localiScaglioni> getElencoLocali() {
        return elencoLocali;
    }

    public ArrayList<scaglionePromozione> getElencoScaglioni() {
        return elencoScaglioni;
    }

    public String getValidaAl() {
        return validaAl;
    }

    public String getValidaDal() {
        return validaDal;
    }

    public void setElencoLocali(ArrayList<localiScaglioni> elencoLocali) {
        this.elencoLocali = elencoLocali;
    }

    public void setElencoScaglioni(ArrayList<scaglionePromozione> elencoScaglioni) {
        this.elencoScaglioni = elencoScaglioni;
    }

    public void setValidaAl(String validaAl) {
        this.validaAl = validaAl;
    }

    public void setValidaDal(String validaDal) {
        this.validaDal = validaDal;
    }
}
