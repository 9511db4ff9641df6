/*
 * Parses a day's slots once, at construction; a missing day reads as "".
 */
package it.wiz.camst.app.Beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pickup time slots of one day: {"day": "yyyy-MM-dd", "timeSlots": [slot, ...]}, each slot
 * read by SlotOrario.
 */
public class ElencoSlotOrari {

    private String day;
    private ArrayList<SlotOrario> timeSlot = new ArrayList<>();

    public ElencoSlotOrari(JSONObject json) {
        day = json.optString("day");
        JSONArray array = json.optJSONArray("timeSlots");
        // A missing or non-array timeSlots leaves the list empty. getTimeSlot returns this same
        // list, so changes made through it change this object.
        if (array != null) {
            for (int s = 0; s < array.length(); s++) {
                timeSlot.add(new SlotOrario(array.optJSONObject(s)));
            }
        }
    }

    public String getDay() {
        return day;
    }

    public ArrayList<SlotOrario> getTimeSlot() {
        return timeSlot;
    }
}
