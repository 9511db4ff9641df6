/*
 * Holds one movement record read from JSON. Every value is kept as text, including ticketValue,
 * creditValue and discountValue, and a missing key becomes an empty string.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class item_movements  {

    /*
     *  status         movementNumber           movementTime                        movementType                                 movementID
     *
     *  chargeMethods                                ticketValue                             creditValue
     *
     * discountValue                                     takeAwayOrderCode
     *
     * */
    String status;
    /**
     * These fields, and status above them, have package access, so classes in the same package can
     * read or change them without the getters.
     */
    String movementNumber;
    String movementTime;
    String movementType;
    String movementID;
    String chargeMethods;
    String ticketValue;
    String creditValue;
    String discountValue;
    String takeAwayOrderCode;

    /**
     * optString returns "" for an absent key and the text form of a non-string value, so no field
     * is null after construction. Callers that need numbers must parse these strings themselves.
     */
    public item_movements(JSONObject obj) {
        this.status = obj.optString("status");
        this.movementNumber = obj.optString("movementNumber");
        this.movementTime = obj.optString("movementTime");
        this.movementType = obj.optString("movementType");
        this.movementID = obj.optString("movementID");
        this.chargeMethods = obj.optString("chargeMethods");
        this.ticketValue = obj.optString("ticketValue");
        this.creditValue = obj.optString("creditValue");
        this.discountValue = obj.optString("discountValue");
        this.takeAwayOrderCode = obj.optString("takeAwayOrderCode");
    }

    public String getChargeMethods() {
        return chargeMethods;
    }

    public String getCreditValue() {
        return creditValue;
    }

    public String getDiscountValue() {
        return discountValue;
    }

    public String getMovementID() {
        return movementID;
    }

    public String getMovementNumber() {
        return movementNumber;
    }

    public String getMovementTime() {
        return movementTime;
    }

    public String getMovementType() {
        return movementType;
    }

    public String getStatus() {
        return status;
    }

    public String getTakeAwayOrderCode() {
        return takeAwayOrderCode;
    }

    public String getTicketValue() {
        return ticketValue;
    }
}
