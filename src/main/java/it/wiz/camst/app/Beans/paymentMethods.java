/*
 * Records which payment options are on, one boolean per JSON key. A missing key, or a value that
 * is neither a boolean nor the text true/false, reads as false.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class paymentMethods {
    private boolean onDelivery;
    private boolean card;
    private boolean virtualWallet;
    private boolean paypal;
    private boolean satispay;

    public paymentMethods(JSONObject obj) {

        this.onDelivery= obj.optBoolean("onDelivery");
        this.card=obj.optBoolean("card");
        this.virtualWallet=obj.optBoolean("virtualWallet");
        this.paypal=obj.optBoolean("paypal");
        this.satispay=obj.optBoolean("satispay");
    }

    public boolean isCard() {
        return card;
    }

    public boolean isOnDelivery() {
        return onDelivery;
    }

    public boolean isPaypal() {
        return paypal;
    }

    public boolean isSatispay() {
        return satispay;
    }

    public boolean isVirtualWallet() {
        return virtualWallet;
    }


    /**
     * Only card, onDelivery and virtualWallet have setters; paypal and satispay keep the values
     * read at construction.
     */
    public void setCard(boolean card) {
        this.card = card;
    }

    public void setOnDelivery(boolean onDelivery) {
        this.onDelivery = onDelivery;
    }

    public void setVirtualWallet(boolean virtualWallet) {
        this.virtualWallet = virtualWallet;
    }
}
