package it.wiz.camst.app.Beans;

import org.json.JSONObject;

/**
 * The reply of the take-away token call; nothing reads it yet.
 */
public class TokenEsterno {

    private String token;

    public TokenEsterno(JSONObject json) {
        token = json.optString("token");
    }
}
