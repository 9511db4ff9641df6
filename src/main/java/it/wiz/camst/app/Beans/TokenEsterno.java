/*
 * Constructed from the token reply, but it keeps none of the reply's values.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

/**
 * The reply of the take-away token call; nothing reads it yet.
 */
public class TokenEsterno {

    public TokenEsterno(JSONObject json) {
    }
}
