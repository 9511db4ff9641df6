/*
 * Builds the query strings, JSON bodies and parameter maps that the app sends to its back end and
 * to the card service, and runs a few of those calls. Almost every method reads shared static
 * state in Costanti (the logged-in user, the last card read, the company, outlet and cash codes,
 * the active promotions) instead of taking arguments, so that state must be filled in first. A
 * card top-up needs createTokenForSerenissima to get the bearer token that cardReadOK takes.
 * cardReadOK stores the card in Costanti.card, and createParameterForWriteCartaOk then derives the
 * new balances and MovNr from it. Several getters pick their value by checking the app flavor
 * reported by MethodsForVersion in a fixed order.
 */
package it.wiz.camst.utils;

import android.app.Activity;
import android.util.Base64;
import android.view.View;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.CardRead;
import it.wiz.camst.app.Beans.Coupon;
import it.wiz.camst.app.Beans.localiScaglioni;
import it.wiz.camst.app.Beans.scaglionePromozione;
import it.wiz.camst.app.Beans.vouchers_TicketDay;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MethodManager {

    /**
     * Appends the client code and an MD5 of Token2 concatenated with that same client code. For
     * example, client code "C1" gives "?clientCode=C1&code=" followed by the 32 lowercase hex
     * digits of md5(Token2 + "C1"). No value is URL-encoded.
     */
    public static String getDatiParametrici() {

        return "?clientCode="+Costanti.UtenteLoggato.getClient_code()+"&code="+md5(Costanti.Token2+Costanti.UtenteLoggato.getClient_code());
    }

    /**
     * Same shape as getDatiParametrici, but keyed and hashed on the project code instead of the
     * client code.
     */
    public static String getDatiAllergeni() {

        return "?projectCode="+Costanti.UtenteLoggato.getProject_code()+"&code="+md5(Costanti.Token2+Costanti.UtenteLoggato.getProject_code());
    }

    /**
     * email and recipient_id are always sent empty, and the user id is turned into a string. If a
     * put throws JSONException, the partly filled object is still returned.
     */
    public static JSONObject getParameterSurveyMonkey() {

        JSONObject json = new JSONObject();
        try {

            json.put("email","");
            json.put("sistema_operativo","Android");
            json.put("locale_preferito",Costanti.UtenteLoggato.getShop_id());
            json.put("identificativo_utente",""+Costanti.UtenteLoggato.getId());
            json.put("recipient_id","");
            json.put("clientCode",Costanti.UtenteLoggato.getClient_code());
            json.put("project_code",Costanti.ProjectCode);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Pairs names and values by index, putting "?" before the first pair and "&" before the rest,
     * so ["a","b"] and ["1","2"] give "?a=1&b=2". An empty name list gives "". parametri must be
     * at least as long as nomeCampi or get(i) throws, and extra values are ignored.
     */
    public static String getParams(ArrayList<String>nomeCampi, ArrayList<String>parametri) {

        String parametrifinali = "";
        for(int i=0;i<nomeCampi.size();i++) {
            if(parametrifinali.isEmpty()) {
                parametrifinali = parametrifinali + "?";
            }else {
                parametrifinali = parametrifinali + "&";
            }
            parametrifinali = parametrifinali + nomeCampi.get(i)+"="+parametri.get(i);
        }
        return parametrifinali;

    }

    /**
     * Returns an empty string instead of JSON if building fails, so callers get "" rather than an
     * exception.
     */
    public static String getParamsReadCartaOk(String codice, String cCard, String cCompany) {
        JSONObject json = new JSONObject();
        try {

            json.put("Key_1", codice);
            json.put("CCircuito", cCard);
            json.put("Company", cCompany);
            json.put("COutlet",  Costanti.cOutlet);
            json.put("CCash",  Costanti.cCash);

            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Written by string concatenation: Key_1, Company, COutlet and CCash are quoted, while the
     * three credits and MovNr go in unquoted. Those four must therefore already be valid JSON
     * numbers. Nothing is escaped.
     */
    public static String getParamsWriteCartaOk(String typeID, String ccompany, String creditC, String creditT, String creditS, String movNr) {
        return "{\r\n" +
                "    \"Key_1\": \"" +typeID + "\",\r\n" +
                "    \"CreditC\": " +creditC + ", \r\n" +
                "\"CreditT\": "+creditT+", \r\n" +
                "    \"CreditS\": "+creditS + ",\r\n" +
                "    \"MovNr\":"+movNr + ",\r\n" +
                "    \"Company\": \"" +ccompany +"\",\r\n" +
                "\"COutlet\": \"" +Costanti.cOutlet +"\",\r\n" +
                "\"CCash\": \"" +Costanti.cCash +"\"\r\n" +
                "}\r\n";
    }

    /**
     * Mutable holder for the three balances returned by updateImportoCreditCard. It is filled in
     * the same units as Costanti.card, which createParameterForWriteCartaOk treats as cents.
     */
    public static class card {

        public int creditT;
        public int creditC;
        public int creditS;
    }

    /**
     * Deducts the amount from a copy of the stored balances, T first, then C, then S.
     * Costanti.card itself is not changed. Example: T=300, C=500, S=200 and amount 700 gives T
     * 300→0, C loses the remaining 400→100, and S stays 200. An amount larger than T+C+S empties
     * all three, and the excess is not reported.
     */
    public static card updateImportoCreditCard(int importoT) {
        card userCreditCard = new card();


        userCreditCard.creditT = Costanti.card.getCreditT();
        userCreditCard.creditC = Costanti.card.getCreditC();
        userCreditCard.creditS = Costanti.card.getCreditS();

        // l'importo viene scalato prima dal credito T, poi dal C e infine dall'S
        int importoRimanenteT = importoT;
        int importoDaAggiungereT = Math.min(importoRimanenteT, userCreditCard.creditT);
        userCreditCard.creditT -= importoDaAggiungereT;

        // The remainder is recomputed from the original amount each time rather than carried over,
        // so each step sees only what earlier pockets did not cover.
        int importoRimanenteC = importoT - importoDaAggiungereT;
        int importoDaAggiungereC = Math.min(importoRimanenteC, userCreditCard.creditC);
        userCreditCard.creditC -= importoDaAggiungereC;

        int importoRimanenteS = importoT - importoDaAggiungereT - importoDaAggiungereC;
        int importoDaAggiungereS = Math.min(importoRimanenteS, userCreditCard.creditS);
        userCreditCard.creditS -= importoDaAggiungereS;


        return userCreditCard;
    }

    public static JSONObject createParameterForWriteCartaOk(boolean checkStatus, String tot, double tepee, String CheckId) {
        // Turns a euro string into integer cents: "€12,50" becomes "12.50", then 1250.0, then
        // 1250. Double.parseDouble ignores surrounding spaces. A NumberFormatException from an
        // unparsable string is not caught here.
        int importosottratto = (int) Math.round(Double.parseDouble(tot.replace("€", "").replace(",", ".")) * 100);
        // Rounds rather than truncates, so 0.29 becomes 29 even though 0.29*100 is slightly below
        // 29 in binary floating point.
        int importoTepee = (int) Math.round(tepee * 100);

        JSONObject json = new JSONObject();
        JSONObject Recharge = new JSONObject();
        try {
            json.put("Key_1", Costanti.UtenteLoggato.getIdForCartaOk() + "");
            // With checkStatus true, the amount and tepee together are deducted through
            // updateImportoCreditCard. With false, tot is added to C and tepee to S, and T keeps
            // its value. Example: C=1000, tot "5,00", tepee 0.5 gives CreditC 1500 and CreditS
            // raised by 50.
            if (checkStatus) {

                card aggiornaCredito = updateImportoCreditCard(importosottratto + importoTepee);

                json.put("CreditC", aggiornaCredito.creditC);
                json.put("CreditT", aggiornaCredito.creditT);
                json.put("CreditS", aggiornaCredito.creditS);

                Recharge.put("CheckStatus", 1);
            } else {

                // Java evaluates left to right, so the two ints are added before "" turns the sum
                // into text. parseInt then simply gives back that sum.
                json.put("CreditC", Integer.parseInt(Costanti.card.getCreditC() + importosottratto + ""));
                json.put("CreditT", Costanti.card.getCreditT());
                json.put("CreditS", Integer.parseInt(Costanti.card.getCreditS()+importoTepee+""));

                Recharge.put("CheckStatus", 0);
            }

            // The movement number is the last one read plus one, so Costanti.card must come from a
            // recent cardReadOK.
            json.put("MovNr", Costanti.card.getMovNr() + 1);
            json.put("Company", Costanti.cCompany);
            json.put("COutlet", Costanti.cOutlet);
            json.put("CCash", Costanti.cCash);

            // Recharge always carries the original amounts in cents, whichever branch updated the
            // balances. Only CheckStatus tells the two cases apart.
            Recharge.put("CheckID", CheckId);
            Recharge.put("Amount", importosottratto);
            Recharge.put("AmountS", importoTepee);
            Recharge.put("PayType", 2);

            json.put("Recharge", Recharge);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Collects Italian warnings for missing profile data and joins them with no separator. An
     * empty result means every field is present, or that no user is logged in. The tax code is
     * checked only when the flavor is not Siaf.
     */
    public static String checkFieldCartaOK(Activity activity) {
        String listWarning = "";
        if(Costanti.UtenteLoggato != null) {
            //se non sono siaf
            if (!MethodsForVersion.isSiaf()) {
                // controllo se ho compilato il codice fiscale
                if (Costanti.UtenteLoggato.getCf().isEmpty()) {
                    listWarning = "Inserire il codice fiscale";
                }
            }
            // controllo se ho inserito la data di nascita
            if (Costanti.UtenteLoggato.getBirthday().isEmpty()) {
                listWarning = listWarning + "Inserire la data di nascita";
            }

            // Gender is lower-cased before the comparison, so this warning fires only if the
            // no_sexo resource is itself lowercase. The getters used here must return non-null,
            // because isEmpty and toLowerCase are called on them directly.
            if (Costanti.UtenteLoggato.getGender().toLowerCase().equals(activity.getResources().getString(R.string.no_sexo))) {
                listWarning = listWarning + "Inserire il sesso";
            }
            // controllo se ho inserito la residenza
            if (Costanti.UtenteLoggato.getAddress().isEmpty()) {
                listWarning = listWarning + "Inserire la residenza";
            }
        }

        return listWarning;
    }

    /**
     * activity must be a Camst_Activity_Main, because it is cast to reach the spinner, which is
     * shown until either callback hides it. The callback is used only when showFragment is true,
     * so it may be null otherwise.
     */
    public static void getCoupon(final Activity activity, final boolean showFragment, final BaseActivity.Callback callback) {

        ((Camst_Activity_Main) activity).getSpinner().setVisibility(View.VISIBLE);
        CallManager.getCoupon(activity, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main) activity).getSpinner().setVisibility(View.GONE);
                // The list is replaced before parsing, so old coupons never survive a refresh. A
                // body that is not JSON leaves it empty but still reports "ok".
                Costanti.structListCoupon = new ArrayList<Coupon>();
                JSONObject j = null;
                try {
                     j = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(j != null){
                    JSONArray coupons = j.optJSONArray("coupons");
                    if(coupons != null && coupons.length() > 0) {
                        for(int i=0; i<coupons.length();i++){
                           // optJSONObject gives null for an entry that is not an object, and that
                           // null is passed to Coupon unchanged.
                           Coupon c = new Coupon(coupons.optJSONObject(i));
                           Costanti.structListCoupon.add(c);
                        }
                    }
                }
                 if(showFragment){
                     callback.getResult("ok");
                 }
            }

            @Override
            public void onError(String result) {
                // On failure the coupon list is emptied too, so it never keeps data from an
                // earlier call.
                Costanti.structListCoupon = new ArrayList<Coupon>();
                ((Camst_Activity_Main) activity).getSpinner().setVisibility(View.GONE);
                if(showFragment){
                    callback.getResult("ko");
                }
            }
        }, Engine.getContext(), "", Engine.API_Coupon);
    }

    /**
     * Requests an access token with Basic auth built from the username and either the production
     * or the test password, chosen by Costanti.CartaOkProduction. On success the callback gets
     * access_token, or "" if that field is missing. A non-JSON body goes to onError. A null result
     * reaches neither callback, and callback may be null.
     */
    public static void createTokenForSerenissima(BaseActivity.VolleyCallback callback) {
        String userpassword;
        if(Costanti.CartaOkProduction){
            userpassword =  Costanti.usernamecartaOk + ":" + Costanti.passwordCartaOkProduction;
        }else {
            userpassword =  Costanti.usernamecartaOk + ":" + Costanti.passwordCartaOkTest;
        }

        String encodedAuthorization;
        if(Costanti.CartaOkProduction){
            // NO_WRAP keeps the Base64 text on one line, since a header value cannot hold line
            // breaks. getBytes uses the platform default charset.
            encodedAuthorization = "Basic "+ Base64.encodeToString(userpassword.getBytes(), Base64.NO_WRAP);
        }else {
            encodedAuthorization = "Basic " + Base64.encodeToString(userpassword.getBytes(), Base64.NO_WRAP);
        }
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", encodedAuthorization);
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");

        CallManager.methodGet(null, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        JSONObject resultToken = new JSONObject(result);
                        String token = resultToken.optString("access_token");
                        if (callback != null) {
                            callback.onSuccess(token);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(result);
                        }
                    }
                }

            }

            @Override
            public void onError(String result) {
                if (callback != null) {
                    callback.onError(result);
                }
            }
        }, Engine.getContext(), header, Engine.generateTokenSerenissima);
    }

    /**
     * Posts a read request carrying the bearer token from createTokenForSerenissima. On status 0,
     * the whole response becomes the new Costanti.card and onSuccess gets "". Any other status
     * shows the server's info text in a popup and does not call the callback. A missing "result"
     * object or unparsable JSON calls nothing at all.
     */
    public static void cardReadOK(String cardId, String circuitId, String token, BaseActivity.VolleyCallback callback) {
        String circuito = Engine.correctFormatCircuit(circuitId, "77");
        String param = getParamsReadCartaOk(cardId, circuito, Costanti.cCompany);
        String header = "Bearer " + token;
         CallManager.getInfoCartaOk(new BaseActivity.VolleyCallback() {
             @Override
             public void onSuccess(String result) {
                 if(result != null){
                     try {
                         JSONObject json = new JSONObject(result);
                         JSONObject jsonMessage = json.optJSONObject("result");
                         if(jsonMessage != null) {
                             // optInt gives 0 when "status" is missing, so a response without a
                             // status is handled as a success.
                             int status = jsonMessage.optInt("status");

                                 // Sends a log to the server for every response that has a result
                                 // object, whether it succeeded or failed.
                                 new CallManager.SendLogToServer("cardReadOK andato a buon fine con status "+status+" con risposta "+jsonMessage, "info").execute();

                             if(status == 0) {
                                 //operazione andato a buon fine
                                    Costanti.card = new CardRead(json);
                                 if(callback != null){
                                     callback.onSuccess("");
                                 }
                             }else{
                                 //mostra l'errore restituito
                                 Alert.PopUP_Errore(jsonMessage.optString("info"));
                             }
                         }
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                 }
             }

             @Override
             public void onError(String result) {
                 if(callback != null){
                     callback.onError(result);
                 }
             }

         }, header, param, Engine.CardRead);
    }

    /**
     * Sends a blocking POST through OkHttp. execute() blocks the calling thread, and Android does
     * not allow network calls on the main thread, so this must run elsewhere. header must not be
     * null. addHeader appends, so a name already set above is sent twice rather than replaced. The
     * body is returned even for HTTP error statuses, and "" is returned on IOException.
     */
    public static String methodPostWithToken(String url, RequestBody body, Map<String, String> header) {
        String result = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");

        Request.Builder builder =  new Request.Builder()
                .url(url)
                .method("POST", body)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json");

         for (Map.Entry<String, String> entry : header.entrySet()) {
             builder.addHeader(entry.getKey(), entry.getValue());
         }

        Request request = builder.build();

        try {
            Response response = client.newCall(request).execute();
            if(response != null){
                result =  response.body().string();
            }
        } catch (IOException e) {

        }
        return result;
    }

    /**
     * Returns the MD5 of s in lowercase hex, always 32 characters. Each byte is masked with 0xFF
     * to stop sign extension and padded to two digits, so 0x0A becomes "0a" and -1 becomes "ff".
     * It returns "" if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Flavors are checked in the order Siaf, Tavolamica, CartaOk, and the first match decides.
     * Every other flavor gets the last value.
     */
    public static String getKeyGestPay() {
        if(MethodsForVersion.isSiaf()){
            return "OTEwNzcwMiMjU0VSVklaSSBJTlRFR1JBVEkgQVJFQSBGSU9SRU5USU5BIyMxNy8wOC8yMDIyIDA5OjE1OjQ0";
        }else if(MethodsForVersion.isTavolamica()){
            return "OTEwNzc4MyMjQ0FNU1QgU09DIENPT1AgQVJMIyMyMS8wOS8yMDIyIDExOjE3OjAz";
        }else if(MethodsForVersion.isCartaOk()){
            return "OTEwNzc4MyMjQ0FNU1QgU09DIENPT1AgQVJMIyMyMS8wOS8yMDIyIDExOjE3OjAz";
        }else{
            return "OTEwNDE1NiMjQ0FNU1QgU09DIENPT1AgQVJMIyMwNS8xMS8yMDIwIDExOjA0OjU2";
        }
    }

    /**
     * Uses the same check order as getKeyGestPay, and Tavolamica and CartaOk share one value.
     */
    public static String getShopLogin() {
        if(MethodsForVersion.isSiaf()){
            return "SHOP_LOGIN_PLACEHOLDER_1";
        }else if(MethodsForVersion.isTavolamica()){
            return "SHOP_LOGIN_PLACEHOLDER_2";
        }else if(MethodsForVersion.isCartaOk()){
            return "SHOP_LOGIN_PLACEHOLDER_2";
        }else{
            return "SHOP_LOGIN_PLACEHOLDER_3";
        }
    }

    /**
     * Builds the receipt request for a top-up as a single line. The price is a dot-decimal string
     * taken from tot, for example "€12,50" becomes "12.50" in euros, not cents. Each voucher adds
     * one payment entry. device_id is empty when no shop is selected. vouchers_dasottrarre must be
     * non-null, and an empty list gives an empty payments array. UtenteLoggato must be set for the
     * email and note.
     */
    public static  Map<String, Object> createParametriMercurio(String key_param, String tot, ArrayList<vouchers_TicketDay> vouchers_dasottrarre) {
        Map<String, Object> paramsMerc = new HashMap<>();
        paramsMerc.put("token", key_param);
        paramsMerc.put("device_id", Costanti.LocaleSelezionato != null ? Costanti.LocaleSelezionato.getReceipt_alphacode() : "");
        paramsMerc.put("rt_fiscal_receipt_type_id", 1);
        paramsMerc.put("rt_fiscal_receipt_mode_id", 2);
        paramsMerc.put("lottery_code", "");
        paramsMerc.put("email", Costanti.UtenteLoggato.getEmail());
        paramsMerc.put("send_email", true);
        paramsMerc.put("css_url", "https://assets.example/receipt.css");
        paramsMerc.put("note", "Ricarica carta numero: "+Costanti.UtenteLoggato.getOk_card_code());

        JSONArray lines = new JSONArray();
        JSONObject lineObject = new JSONObject();
        try {
            lineObject.put("description","Ricarica borsellino");

            lineObject.put("vat_percent",10);
            lineObject.put("exemption_nature","");
            lineObject.put("quantity",1);
            // Only the euro sign is removed and the comma swapped, so any spaces around the number
            // stay in the string.
            lineObject.put("price",tot.replace("€","").replace(",","."));
            lines.put(lineObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramsMerc.put("lines",lines);

        JSONArray payments = new JSONArray();
        if (!vouchers_dasottrarre.isEmpty()) {
            for (vouchers_TicketDay currentV : vouchers_dasottrarre) {
                JSONObject paymentsObject = new JSONObject();
                try {
                    paymentsObject.put("rt_fiscal_receipt_payment_type_id",3);
                    paymentsObject.put("description","Ticket Day");
                    paymentsObject.put("quantity",currentV.getQuantity());
                    paymentsObject.put("amount",currentV.getAmount());
                    payments.put(paymentsObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        paramsMerc.put("payments",payments);
        return paramsMerc;
    }

    /**
     * The first matching flavor decides, and a flavor not listed here gives an empty string.
     */
    public static String getLinkFromApplication() {
        if(MethodsForVersion.isGustavo()){
            return Costanti.UrlImpostazioni_gustavo;
        }else if(MethodsForVersion.isFoodTalent()){
            return Costanti.UrlImpostazioni_food;
        }else if(MethodsForVersion.isCanteenBox()){
            return Costanti.UrlImpostazioni_canteenbox;
        }else if(MethodsForVersion.isTavolamica()){
            return Costanti.UrlImpostazioni_tavolamica;
        }else if(MethodsForVersion.isTestCamst()){
            return Costanti.UrlImpostazioni_gina;
        }else if(MethodsForVersion.isSiaf()){
            return Costanti.UrlImpostazioni_Siaf;
        }else if(MethodsForVersion.isCartaOk()){
            return Costanti.UrlImpostazioni_cartaok;
        }else{
            return "";
        }
    }

    /**
     * Checks flavors in the same order as getLinkFromApplication, and an unknown flavor gives an
     * empty string.
     */
    public static String getLinkPromozioniFromApplication() {
        if(MethodsForVersion.isGustavo()){
            return Costanti.UrlPromozioni_gustavo;
        }else if(MethodsForVersion.isFoodTalent()){
            return Costanti.UrlPromozioni_food;
        }else if(MethodsForVersion.isCanteenBox()){
            return Costanti.UrlPromozioni_canteenbox;
        }else if(MethodsForVersion.isTavolamica()){
            return Costanti.UrlPromozioni_tavolamica;
        }else if(MethodsForVersion.isTestCamst()){
            return Costanti.UrlPromozioni_gina;
        }else if(MethodsForVersion.isSiaf()){
            return Costanti.UrlPromozioni_Siaf;
        }else if(MethodsForVersion.isCartaOk()){
            return Costanti.UrlPromozioni_CartaOk;
        }else{
            return "";
        }
    }

    /**
     * Returns the bonus for the logged-in user's shop: the fixed value of the matching tier plus
     * its percentage of the promotable total. Example: a tier from 10 to 50 with 5% and value 2,
     * and a total of 20, gives 2 + 0.05×20 = 3.0. It returns 0 when there are no promotions, today
     * is outside the validity dates, or the shop is not listed. Each of those cases sends a log
     * with its reason.
     */
    public static double getPromozioniAttivePerPuntoVendita(double totPromozionabile) {

        double percentualePromozione=0.0;
        double valoreDaSottrare = 0.0;
        //Prendo codice punto vendita
        String codicelocalecorrente = Costanti.UtenteLoggato.getShop_id();
        localiScaglioni localetrovato = null;
        //se ho delle promozioni attive
        if(Costanti.promozioniAttive != null){
            //se la data odierna è compresa tra data inizio e data scadenza
            if(MethodsDate.CompareDatePromozioni(Costanti.promozioniAttive.getValidaDal(), Costanti.promozioniAttive.getValidaAl())){
                //controllo se ho il punto vendita tra i locali
                for(localiScaglioni current : Costanti.promozioniAttive.getElencoLocali()){
                    // The loop does not stop at a match, so if a shop appears twice the last entry
                    // wins.
                    if(current.getIdLocale().equals(codicelocalecorrente)){
                        localetrovato = current;
                    }
                }
                //se ho trovato il locale corrente
                if(localetrovato != null){
                    //cerco lo scaglione associato in cui rientra l'importo
                    for(String id : localetrovato.getScaglioniAssociati()) {

                        for (scaglionePromozione currentScaglione : Costanti.promozioniAttive.getElencoScaglioni()){

                            // Both tier bounds are inclusive. When several associated tiers
                            // contain the total, the last one met replaces the earlier ones
                            // instead of adding to them.
                            if(currentScaglione.getId().equals(id) && totPromozionabile >= currentScaglione.getDa() && totPromozionabile <= currentScaglione.getA() ){
                                percentualePromozione = currentScaglione.getPercentualeAggiunta();
                                valoreDaSottrare = currentScaglione.getValoreAggiunto();
                            }
                        }
                    }

                    new CallManager.SendLogToServer("percentualeTrovata "+percentualePromozione, "info").execute();
                    // The percentage applies to the whole promotable total, not just the part
                    // above the tier's lower bound.
                    valoreDaSottrare = valoreDaSottrare + ((percentualePromozione/100) * totPromozionabile);
                }else{
                    new CallManager.SendLogToServer("Locale non presente con codice "+codicelocalecorrente, "info").execute();
                }
            }else{
                new CallManager.SendLogToServer("Promozioni non ancora attive", "info").execute();
            }
        }else {
            new CallManager.SendLogToServer("Nessuna promozione", "info").execute();
        }
        return valoreDaSottrare;
    }
}
