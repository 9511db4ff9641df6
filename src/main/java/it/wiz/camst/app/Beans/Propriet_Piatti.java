/*
 * Holds three display switches for dishes, read from a JSON object's prices, calories and
 * gastonomicLines keys.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class Propriet_Piatti {


    private boolean ShowPrezzo;
    private boolean ShowCalorie;
    private boolean ShowLineeGastronomiche;

    /**
     * optBoolean yields false for a missing key, and the null branch sets all three to false, so a
     * missing object or a missing key leaves that switch false.
     */
    public Propriet_Piatti(JSONObject param)
    {
        if(param!=null)
        {
            this.ShowPrezzo = param.optBoolean("prices");
            this.ShowCalorie = param.optBoolean("calories");
            this.ShowLineeGastronomiche = param.optBoolean("gastonomicLines");
        }
        else{
            this.ShowPrezzo = false;
            this.ShowCalorie = false;
            this.ShowLineeGastronomiche = false;
        }

    }


    public boolean isShowCalorie() {
        return ShowCalorie;
    }

    public boolean isShowLineeGastronomiche() {
        return ShowLineeGastronomiche;
    }

    public boolean isShowPrezzo() {
        return ShowPrezzo;
    }
}
