/*
 * Reads one promotion tier from JSON: a text id plus four doubles taken from the keys da, a,
 * percentuale_aggiunta and valore_aggiunta. optDouble yields NaN for a missing or non-numeric key,
 * and every comparison with NaN is false.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class scaglionePromozione {
    private String id;
    private double da;
    private double a;
    private double percentualeAggiunta;
    private double valoreAggiunto;

    public scaglionePromozione(JSONObject obj) {
        this.id= obj.optString("id");
        this.da =obj.optDouble("da");
        this.a = obj.optDouble("a");
        this.percentualeAggiunta=obj.optDouble("percentuale_aggiunta");
        // The JSON key is valore_aggiunta, while the field is named valoreAggiunto.
        this.valoreAggiunto=obj.optDouble("valore_aggiunta");
    }



    public double getA() {
        return a;
    }

    public double getDa() {
        return da;
    }

    public String getId() {
        return id;
    }

    public double getPercentualeAggiunta() {
        return percentualeAggiunta;
    }

    public double getValoreAggiunto() {
        return valoreAggiunto;
    }


    public void setA(double a) {
        this.a = a;
    }

    public void setDa(double da) {
        this.da = da;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPercentualeAggiunta(double percentualeAggiunta) {
        this.percentualeAggiunta = percentualeAggiunta;
    }

    public void setValoreAggiunto(double valoreAggiunto) {
        this.valoreAggiunto = valoreAggiunto;
    }
}
