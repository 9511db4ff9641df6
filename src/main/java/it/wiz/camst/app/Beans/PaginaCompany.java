/*
 * Wraps the company page text read from a JSON object's text key, using an empty string when the
 * object is null.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class PaginaCompany {


    private String TextCompany;

    public PaginaCompany(JSONObject paramCompany)
    {
        if(paramCompany!=null)
        {
            this.TextCompany = paramCompany.optString("text");
        }
        else TextCompany="";


    }

    public String getTextCompany() {
        return TextCompany;
    }
}
