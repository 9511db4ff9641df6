/*
 * Describes one time slot with a start, an end and an availability flag, built either from JSON or
 * from a single start time.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class SlotOrario {

    private String da;
    private String a;
    private boolean availability;

    public SlotOrario(JSONObject jsonObject)
    {
        this.da = jsonObject.optString("fromTime");
        this.a = jsonObject.optString("toTime");
        this.availability= jsonObject.optBoolean("availability");
    }

    /**
     * Leaves the end empty and availability at its default of false.
     */
    public SlotOrario(String orario)
    {
        this.da=orario;
        this.a="";
    }


    public String getA() {
        return a;
    }

    public String getDa() {
        return da;
    }

    public boolean isAvailability() {
        return availability;
    }
}
