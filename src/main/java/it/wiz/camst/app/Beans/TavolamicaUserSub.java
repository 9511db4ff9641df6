/*
 * Copies the linked user record out of its JSON once, at construction. A missing key reads as ""
 * for the strings and 0 for the numbers, and the getters only read. Because these fields are what
 * Gson stores, renaming one changes how a saved user is read back.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

/**
 * The user record linked to the account ("tavolamica_user" or "ok_card_user" in the user JSON).
 * Its values win over the account's own in the Utente getters. Plain fields, so that Gson can
 * store it with the user.
 */
public class TavolamicaUserSub {

    private int id;
    private String client_code;
    private String project_code;
    private String birthday;
    private String ok_card_code;
    private String circuit;
    private String cf;
    private String address;
    private String gender;
    private String birthplace;
    private int ok_card_contract_agreement;

    public TavolamicaUserSub(JSONObject obj) {
        // optInt gives 0 both for a missing id and for one that is not a number.
        id = obj.optInt("id");
        client_code = obj.optString("client_code");
        project_code = obj.optString("project_code");
        birthday = obj.optString("birthday");
        ok_card_code = obj.optString("ok_card_code");
        circuit = obj.optString("circuit");
        cf = obj.optString("cf");
        address = obj.optString("address");
        gender = obj.optString("gender");
        birthplace = obj.optString("birthplace");
        // Arrives either as an integer or as a boolean, as in Utente.
        ok_card_contract_agreement = (obj.opt("ok_card_contract_agreement") instanceof Integer) ? obj.optInt("ok_card_contract_agreement") : obj.optBoolean("ok_card_contract_agreement") ? 1 : 0;
    }

    public int getId() {
        return id;
    }

    public String getClient_code() {
        return client_code;
    }

    public String getProject_code() {
        return project_code;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getOk_card_code() {
        return ok_card_code;
    }

    public String getCircuit() {
        return circuit;
    }

    public String getCf() {
        return cf;
    }

    public String getAddress() {
        return address;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthplace() {
        return birthplace;
    }

    public int getOk_card_contract_agreement() {
        return ok_card_contract_agreement;
    }
}
