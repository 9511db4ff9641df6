/*
 * Holds the transaction token and redirect URL read from a JSON response; each is "" when its key
 * is absent.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class beginTransactionDay {
    private String TransToken;
    private String urlRedirect;

    public beginTransactionDay(JSONObject obj) {

        this.TransToken= obj.optString("transaction_token");
        this.urlRedirect = obj.optString("url_redirect");
    }

    public String getTransToken() {
        return TransToken;
    }

    public String getUrlRedirect() {
        return urlRedirect;
    }
}
