/*
 * Reads a voucher amount and quantity from JSON; a missing amount becomes NaN and a missing
 * quantity becomes 0.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class vouchers_TicketDay {
    private double amount;
    private int quantity;

    public vouchers_TicketDay(JSONObject obj ) {
        this.amount =obj.optDouble("amount");
        this.quantity =obj.optInt("quantity");
    }

    public double getAmount() {
        return amount;
    }

    public int getQuantity() {
        return quantity;
    }
}
