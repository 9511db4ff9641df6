/*
 * Holds the take-away booking window and its time slots, read from a JSON object. Its timeLimit
 * child gives the from and to times, and each element of its timeSlots array becomes a SlotOrario.
 */
package it.wiz.camst.app.Beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrariTakeAway {


    private String oraInizioPrenotazione;
    private String oraFinePrenotazione;
    private ArrayList<SlotOrario> timeSlot;

    public OrariTakeAway(JSONObject json)
    {
        // Both times come from the nested timeLimit object, which the constructor expects json to
        // contain.
        this.oraInizioPrenotazione = json.optJSONObject("timeLimit").optString("fromTime");
        this.oraFinePrenotazione = json.optJSONObject("timeLimit").optString("toTime");
        // The list is created before parsing, so getTimeSlot never returns null; it stays empty
        // when timeSlots is absent or has no elements.
        timeSlot = new ArrayList<>();

        JSONArray array = json.optJSONArray("timeSlots");
        if(array!=null && array.length()>0)
        {
            for(int s=0;s<array.length();s++)
            {
                timeSlot.add(new SlotOrario(array.optJSONObject(s)));
            }
        }

    }

    public String getOraFinePrenotazione() {
        return oraFinePrenotazione;
    }

    public String getOraInizioPrenotazione() {
        return oraInizioPrenotazione;
    }

    public ArrayList<SlotOrario> getTimeSlot() {
        return timeSlot;
    }
}
