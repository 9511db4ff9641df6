/*
 * Builds a user profile from a JSON object and answers profile queries by merging the user's own
 * values with those of a linked TavolamicaUserSub record. The constructor fills every field except
 * token and cleans up several text values. It also turns consent flags that arrive as booleans
 * into 0/1 integers, and it picks the linked record from tavolamica_user or ok_card_user. Most
 * profile getters then go through resolveField, which prefers the linked value, falls back to the
 * user's own and returns "" when neither is usable. The linked record is used only when it exists
 * and its id is above 0, and some card getters also require its contract agreement to equal 1.
 */
package it.wiz.camst.app.Beans;

import com.google.gson.Gson;

import it.wiz.camst.R;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utente {
    /**
     * Not read by the constructor; stays null until setToken is called.
     */
    private String token;
    private int id;
    private String name;
    private String surname;
    private String email;
    private String created_at;
    private String updated_at;
    private int admin;
    private String telephone;
    private String shop_id;
    private int active;
    private String project_code;
    private String client_code;
    private String birthday; //TAVOLAMICA
    private String password;
    private String ok_card_code; //TAVOLAMICA
    private String circuit; //TAVOLAMICA
    private String cf; //TAVOLAMICA
    private String address; //TAVOLAMICA
    private String gender; //TAVOLAMICA
    private String personal_qrcode;
    private int password_recovery;
    private String luogoDiNascita; //TAVOLAMICA
    /**
     * optBoolean leaves this false when the key is missing.
     */
    private boolean fidelity_agreement;
    private String company_code;


    private String sia_username;
    private String sia_wallet_address;
    private String sia_access_token;
    private String sia_alphacode;
    private String sia_alphacode_used_on;
    private String sia_access_token_expire_time;
    private String sia_refresh_token;
    private String sia_refresh_token_expire_time;

    private int data_use_auth_for_marketing;
    private int data_use_auth_for_profilation;
    private int data_use_auth_for_market_research;
    private int privacy_policy_agreement;
    private int ok_card_contract_agreement; //TAVOLAMICA
    /**
     * Stays null when the JSON has no allergens array, so callers of getAllergens must handle
     * null.
     */
    private ArrayList<Allergeni> allergens;
    /**
     * Linked record whose values override the user's own in the resolving getters; null when
     * neither tavolamica_user nor ok_card_user is a JSON object.
     */
    private TavolamicaUserSub tavolamicaUserSub;



    /**
     * The opt calls tolerate absent keys: optString gives "", optInt gives 0 and optBoolean gives
     * false, so a missing scalar key never throws here.
     */
    public Utente(JSONObject obj){

        id=obj.optInt("id");
        name=obj.optString("name");
        surname=obj.optString("surname");
        email=obj.optString("email");
        created_at=obj.optString("created_at");
        updated_at=obj.optString("updated_at");
        admin=obj.optInt("admin");
        telephone=obj.optString("telephone");
        shop_id=obj.optString("shop_id");
        active=obj.optInt("active");
        project_code=obj.optString("project_code");
        client_code=obj.optString("client_code");
        // A literal "null" birthday is stored as "", so after construction the raw field never
        // holds that text.
        birthday=obj.optString("birthday").equals("null")?"":obj.optString("birthday");
        password=obj.optString("password");
        // The reverse of the birthday rule: an empty or missing card code is stored as null.
        // resolveField later turns that null into "" if the linked record has no code either.
        ok_card_code= obj.optString("ok_card_code").equals("")?null: obj.optString("ok_card_code");
        circuit=obj.optString("circuit");
        cf=obj.optString("cf");
        address=obj.optString("address");
        gender=obj.optString("gender");
        personal_qrcode=obj.optString("personal_qrcode");
        password_recovery=obj.optInt("password_recovery");
        // The JSON key birthplace fills luogoDiNascita.
        luogoDiNascita=obj.optString("birthplace");
        fidelity_agreement=obj.optBoolean("fidelity_agreement");
        // Same "null"-to-"" rule as birthday.
        company_code=obj.optString("company_code").equals("null")?"":obj.optString("company_code");
        sia_username=obj.optString("sia_username");
        sia_wallet_address=obj.optString("sia_wallet_address");
        sia_access_token=obj.optString("sia_access_token");
        sia_alphacode=obj.optString("sia_alphacode");
        sia_alphacode_used_on=obj.optString("sia_alphacode_used_on");
        sia_access_token_expire_time=obj.optString("sia_access_token_expire_time");
        sia_refresh_token=obj.optString("sia_refresh_token");
        sia_refresh_token_expire_time=obj.optString("sia_refresh_token_expire_time");
        // These flags may arrive either as integers or as booleans
        data_use_auth_for_marketing=(obj.opt("data_use_auth_for_marketing") instanceof  Integer )?  obj.optInt("data_use_auth_for_marketing"): obj.optBoolean("data_use_auth_for_marketing")? 1 : 0 ;
        data_use_auth_for_profilation=(obj.opt("data_use_auth_for_profilation") instanceof  Integer )?  obj.optInt("data_use_auth_for_profilation"): obj.optBoolean("data_use_auth_for_profilation")? 1 : 0 ;
        data_use_auth_for_market_research=(obj.opt("data_use_auth_for_market_research") instanceof  Integer )?  obj.optInt("data_use_auth_for_market_research"): obj.optBoolean("data_use_auth_for_market_research")? 1 : 0 ;
        privacy_policy_agreement=(obj.opt("privacy_policy_agreement") instanceof  Integer )?  obj.optInt("privacy_policy_agreement"): obj.optBoolean("privacy_policy_agreement")? 1 : 0 ;
        ok_card_contract_agreement=(obj.opt("ok_card_contract_agreement") instanceof  Integer )?  obj.optInt("ok_card_contract_agreement"): obj.optBoolean("ok_card_contract_agreement")? 1 : 0 ;
        JSONArray arrayAllergeni = obj.optJSONArray("allergens");
        // Without the key, the list stays null rather than empty.
        if(arrayAllergeni != null){
            allergens = new ArrayList<>();
            for(int i = 0; i < arrayAllergeni.length(); i++){
                JSONObject objAllergene = arrayAllergeni.optJSONObject(i);
                Allergeni allergene = new Allergeni(objAllergene);
                allergens.add(allergene);
            }
        }

        // If tavolamica_user has the same id as this user, ok_card_user replaces it when that is
        // also an object. Without tavolamica_user, ok_card_user is used directly. Example: own id
        // 7, tavolamica_user id 7, ok_card_user id 12 gives a linked record with id 12.
        JSONObject objTavolamicaUser = obj.optJSONObject("tavolamica_user");
        if(objTavolamicaUser != null){
            tavolamicaUserSub = new TavolamicaUserSub(objTavolamicaUser);
            if (tavolamicaUserSub.getId() ==id) {
                JSONObject objTess = obj.optJSONObject("ok_card_user");
                if (objTess != null) {
                    tavolamicaUserSub = new TavolamicaUserSub(objTess);
                }
            }
        }else{
            JSONObject objTess = obj.optJSONObject("ok_card_user");
            if(objTess != null ) {
                tavolamicaUserSub = new TavolamicaUserSub(objTess);
            }
        }
    }


    /**
     * Returns the linked id only when the record exists, its id is above 0 and its contract
     * agreement is 1; otherwise it returns this user's id. Example: own id 5, linked id 9 with
     * agreement 0 gives 5.
     */
    public int getIdForCartaOk(){
        if (tavolamicaUserSub != null){
            if (tavolamicaUserSub.getId() > 0 ){
                if (tavolamicaUserSub.getOk_card_contract_agreement()==1) {
                    return tavolamicaUserSub.getId();
                }else{
                    return id;
                }
            }else{
                return id;
            }
        }else{
            return id;
        }

    }


    /**
     * Under the same three conditions as getIdForCartaOk, the linked client code wins and the own
     * code is the fallback; otherwise only the own code is used. Either way null and "null" become
     * "", so the result is never null.
     */
    public String getClient_codeForCartaOk(){

        if (tavolamicaUserSub != null && tavolamicaUserSub.getId() > 0 && tavolamicaUserSub.getOk_card_contract_agreement()==1){
            return resolveField(this.client_code, tavolamicaUserSub.getClient_code());
        }
        else{
            return resolveField(null, client_code);
        }
    }


    /**
     * Same rule as getClient_codeForCartaOk, applied to project_code.
     */
    public String getProject_codeForCartaOk(){
        if (tavolamicaUserSub != null && tavolamicaUserSub.getId() > 0 && tavolamicaUserSub.getOk_card_contract_agreement()==1){
            return resolveField(this.project_code, tavolamicaUserSub.getProject_code());
        }
        else{
            return resolveField(null, this.project_code);
        }
    }

    /**
     * Unlike the card getters, this needs only a linked record with id above 0, with no agreement
     * check. An empty string from the linked record counts as a value: it wins over a non-empty
     * own birthday, because resolveField skips only null and "null".
     */
    public String getBirthday() {
        if (tavolamicaUserSub != null && tavolamicaUserSub.getId() > 0) {
            return resolveField(this.birthday, tavolamicaUserSub.getBirthday());
        }
        else{
            return resolveField(null, this.birthday);
        }
    }

    /**
     * Returns "" rather than null when no code exists anywhere, even though the constructor stores
     * a missing code as null.
     */
    public String getOk_card_code() {
        if (tavolamicaUserSub != null && tavolamicaUserSub.getId() > 0 ){
            return resolveField(this.ok_card_code, tavolamicaUserSub.getOk_card_code());
        }
        else{
            return resolveField(null, this.ok_card_code);
        }
    }


    /**
     * Resolves exactly as getOk_card_code does.
     */
    public String getOk_card_codeFromTavolamica() {
        if (tavolamicaUserSub != null && tavolamicaUserSub.getId() > 0 ){
            return resolveField(this.ok_card_code, tavolamicaUserSub.getOk_card_code());
        }
        else{
            return resolveField(null, this.ok_card_code);
        }
    }

    /**
     * Reads only the linked record, never the user's own circuit. It returns null when there is no
     * linked record with id above 0, "" when the linked circuit is "null", and otherwise that
     * circuit.
     */
    public String getOk_CircuitFromTavolamica() {
        if (tavolamicaUserSub != null && tavolamicaUserSub.getId() > 0) {
            return tavolamicaUserSub.getCircuit().equals("null") ? "" : tavolamicaUserSub.getCircuit();
        }else{
            return null;
        }
    }

    /**
     * Linked circuit first, then the own one, else "".
     */
    public String getCircuit() {
        if (tavolamicaUserSub != null && tavolamicaUserSub.getId() > 0 ){
            return resolveField(this.circuit, tavolamicaUserSub.getCircuit());
        }
        else{
            return  resolveField(null, this.circuit);
        }
    }

    /**
     * Same linked-then-own resolution as getBirthday, for cf; getAddress below does the same for
     * address.
     */
    public String getCf() {
        if (tavolamicaUserSub != null && tavolamicaUserSub.getId() > 0 ){
            return resolveField(this.cf, tavolamicaUserSub.getCf()) ;
        }
        else{
            return resolveField(null, this.cf);
        }
    }

    public String getAddress() {
        if (tavolamicaUserSub != null && tavolamicaUserSub.getId() > 0 ){
            return resolveField(this.address, tavolamicaUserSub.getAddress()) ;
        }
        else{
            return resolveField(null, this.address);
        }
    }


    /**
     * Returns a localised label, not the stored value, and needs Engine.getContext() to supply a
     * context for the string lookup.
     */
    public String getGender() {
        String gnd;
        if (tavolamicaUserSub != null && tavolamicaUserSub.getId() > 0 ){
            gnd = resolveField(this.gender, tavolamicaUserSub.getGender());
        }
        else{
            gnd = resolveField(null, this.gender);
        }
        // Matching is case-sensitive. "female", "Femmina" or "femmina" give R.string.femmina, and
        // the three male spellings give R.string.maschio. Anything else, such as "no answer", ""
        // or "Male", gives R.string.no_sexo. gnd is never null here, because resolveField never
        // returns null.
        switch(gnd){
            case "female":
            case "Femmina":
            case "femmina":
                return Engine.getContext().getResources().getString(R.string.femmina);
            case"male":
            case"Maschio":
            case"maschio":
                return Engine.getContext().getResources().getString(R.string.maschio);
            case"no answer":
            default:
                return Engine.getContext().getResources().getString(R.string.no_sexo);
        }
    }

    /**
     * Gson writes each non-null field under its Java name, including password, the sia tokens,
     * allergens and tavolamicaUserSub, and leaves out nulls such as an unset token. The output
     * holds raw field values, not resolved getter results. Its keys, such as luogoDiNascita and
     * tavolamicaUserSub, differ from the birthplace and tavolamica_user keys the constructor
     * reads.
     */
    public String getJSON(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }


    /**
     * Uses the linked record's birthplace when present, otherwise luogoDiNascita, else "".
     */
    public String getLuogoDiNascita() {
        if(tavolamicaUserSub != null && tavolamicaUserSub.getId() > 0){
            return resolveField(this.luogoDiNascita, tavolamicaUserSub.getBirthplace());
        }
        else {
            return resolveField(null, this.luogoDiNascita);
        }
    }

    /**
     * Each sia getter turns the literal "null" into null but passes "" through, and "" is what the
     * constructor stores for a missing key.
     */
    public String getSia_wallet_address() {
        return sia_wallet_address.equals("null")?null:sia_wallet_address;
    }

    public String getSia_access_token() {
        return sia_access_token.equals("null")?null:sia_access_token;
    }


    public String getSia_alphacode() {
        return sia_alphacode.equals("null")?null:sia_alphacode;
    }

    public String getSia_alphacode_used_on() {
        return sia_alphacode_used_on.equals("null")?null:sia_alphacode_used_on;
    }

    public String getSia_access_token_expire_time() {
        return sia_access_token_expire_time.equals("null")?null:sia_access_token_expire_time;
    }

    public String getSia_refresh_token() {
        return sia_refresh_token.equals("null")?null:sia_refresh_token;
    }

    public String getSia_refresh_token_expire_time() {
        return sia_refresh_token_expire_time.equals("null")?null:sia_refresh_token_expire_time;
    }

    /**
     * When a linked record with id above 0 exists, a nonzero linked agreement wins and a zero one
     * falls back to the user's own value; otherwise the own value is returned. Example: linked 0
     * and own 1 gives 1; linked 1 and own 0 gives 1.
     */
    public int getOk_card_contract_agreement() {
        if (tavolamicaUserSub != null  ){
            if (tavolamicaUserSub.getId() > 0 ){
                if (tavolamicaUserSub.getOk_card_contract_agreement()==0){
                    return ok_card_contract_agreement==0?0:ok_card_contract_agreement;
                }else{
                    return tavolamicaUserSub.getOk_card_contract_agreement();
                }
            }else{
                return this.ok_card_contract_agreement;
            }
        }else{
            return this.ok_card_contract_agreement;
        }
    }

    // Prefers the tavolamica value, then the default, treating null and "null" as missing
    private String resolveField(String defaultValue, String tavolamicaValue){
        if(tavolamicaValue != null && !"null".equals(tavolamicaValue)){
            return tavolamicaValue;
        }
        // Example: resolveField("A", "null") gives "A", resolveField(null, "B") gives "B", and
        // resolveField("null", null) gives "".
        return defaultValue != null && !"null".equals(defaultValue) ? defaultValue : "";
    }







    public int getAdmin() {
        return admin;
    }

    public ArrayList<Allergeni> getAllergens() {
        return allergens;
    }

    /**
     * Raw value; getClient_codeForCartaOk adds the linked-record and "null" handling.
     */
    public String getClient_code() {
        return client_code;
    }

    public String getCompany_code() {
        return company_code;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getData_use_auth_for_market_research() {
        return data_use_auth_for_market_research;
    }

    public int getData_use_auth_for_marketing() {
        return data_use_auth_for_marketing;
    }

    public int getData_use_auth_for_profilation() {
        return data_use_auth_for_profilation;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getPassword_recovery() {
        return password_recovery;
    }

    public String getPersonal_qrcode() {
        return personal_qrcode;
    }

    public int getPrivacy_policy_agreement() {
        return privacy_policy_agreement;
    }

    /**
     * Raw value; getProject_codeForCartaOk adds the linked-record and "null" handling.
     */
    public String getProject_code() {
        return project_code;
    }

    /**
     * Only setShop_id can make the field null; the constructor always stores a string.
     */
    public String getShop_id() {
        return shop_id ==null? "":shop_id;
    }

    public String getSia_username() {
        return sia_username;
    }

    public String getSurname() {
        return surname;
    }

    /**
     * Null when the JSON had neither linked object and no setter has supplied one.
     */
    public TavolamicaUserSub getTavolamicaUserSub() {
        return tavolamicaUserSub;
    }

    public String getTelephone() {
        return telephone;
    }

    /**
     * Null unless setToken has been called.
     */
    public String getToken() {
        return token;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public boolean isFidelity_agreement() {
        return fidelity_agreement;
    }






    /**
     * The resolving getters prefer the linked record. So values set here, and through setBirthday,
     * setCf, setCircuit, setGender, setLuogoDiNascita and setOk_card_code, reach the getters only
     * when the linked record has no usable value.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public void setAllergens(ArrayList<Allergeni> allergens) {
        this.allergens = allergens;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCf(String cf) {
        this.cf = cf;
    }

    public void setCircuit(String circuit) {
        this.circuit = circuit;
    }

    public void setCompany_code(String company_code) {
        this.company_code = company_code;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setData_use_auth_for_market_research(int data_use_auth_for_market_research) {
        this.data_use_auth_for_market_research = data_use_auth_for_market_research;
    }

    public void setData_use_auth_for_marketing(int data_use_auth_for_marketing) {
        this.data_use_auth_for_marketing = data_use_auth_for_marketing;
    }

    public void setData_use_auth_for_profilation(int data_use_auth_for_profilation) {
        this.data_use_auth_for_profilation = data_use_auth_for_profilation;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFidelity_agreement(boolean fidelity_agreement) {
        this.fidelity_agreement = fidelity_agreement;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLuogoDiNascita(String luogoDiNascita) {
        this.luogoDiNascita = luogoDiNascita;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOk_card_code(String ok_card_code) {
        this.ok_card_code = ok_card_code;
    }

    /**
     * getOk_card_contract_agreement returns this value only when there is no linked record with id
     * above 0, or when that record's agreement is 0.
     */
    public void setOk_card_contract_agreement(int ok_card_contract_agreement) {
        this.ok_card_contract_agreement = ok_card_contract_agreement;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPassword_recovery(int password_recovery) {
        this.password_recovery = password_recovery;
    }

    public void setPrivacy_policy_agreement(int privacy_policy_agreement) {
        this.privacy_policy_agreement = privacy_policy_agreement;
    }

    public void setProject_code(String project_code) {
        this.project_code = project_code;
    }

    /**
     * A null stored here makes getShop_id return "".
     */
    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public void setSia_access_token(String sia_access_token) {
        this.sia_access_token = sia_access_token;
    }

    public void setSia_access_token_expire_time(String sia_access_token_expire_time) {
        this.sia_access_token_expire_time = sia_access_token_expire_time;
    }

    public void setSia_alphacode(String sia_alphacode) {
        this.sia_alphacode = sia_alphacode;
    }

    public void setSia_alphacode_used_on(String sia_alphacode_used_on) {
        this.sia_alphacode_used_on = sia_alphacode_used_on;
    }

    public void setSia_refresh_token(String sia_refresh_token) {
        this.sia_refresh_token = sia_refresh_token;
    }

    public void setSia_refresh_token_expire_time(String sia_refresh_token_expire_time) {
        this.sia_refresh_token_expire_time = sia_refresh_token_expire_time;
    }

    public void setSia_username(String sia_username) {
        this.sia_username = sia_username;
    }

    public void setSia_wallet_address(String sia_wallet_address) {
        this.sia_wallet_address = sia_wallet_address;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Replacing or clearing the linked record changes what getIdForCartaOk and every resolving
     * getter return. The constructor's choice between tavolamica_user and ok_card_user is not
     * reapplied.
     */
    public void setTavolamicaUserSub(TavolamicaUserSub tavolamicaUserSub) {
        this.tavolamicaUserSub = tavolamicaUserSub;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
