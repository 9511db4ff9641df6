/*
 * Static helpers for the card top-up and payment flows: the cash-desk QR screen, the Ticket Day
 * voucher transaction, the promotion lookup, card payment creation and the payment status check.
 * Each network method shows the activity's spinner and sends a request through CallManager with an
 * anonymous VolleyCallback. On reply the callback hides the spinner and either opens a web
 * fragment or raises an alert. Shared state lives in Costanti: the logged-in user, card and token
 * are read, while RicaricaDay and promozioniAttive are written from the callbacks.
 * CreazionePagamento passes the paymentId it receives to the payment web fragment, and
 * infoPagamento queries a payment by id under the same EndPointPagamentiRicarica base.
 */
package it.wiz.camst.app.Fragment.CartaOk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;

import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.PromozioniAttive;
import it.wiz.camst.app.Beans.beginTransactionDay;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_WebTicketDay;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_Web_FlussoPagamentoRicarica;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Camst_Fragment_CartaOk_Method {

    /**
     * Opens the QR payment screen. Camst_Fragment_CartaOk_Pagamento.onCreateView reads the "title"
     * and "codice" keys only as display text; the QR content is built there from the logged-in
     * user.
     */
    public static void doRicaricaInCassa(Camst_Activity_Main act){
        Bundle data = new Bundle();
        data.putString("title","QRCODE");
        data.putString("codice",Costanti.card.getCodiceTessera());

        Engine.startFragment(act, new Camst_Fragment_CartaOk_Pagamento(), data);
    }


    /**
     * Builds four dash-separated parts: project code, client code, user id, then the value of
     * Engine.random(5). With client "77" and user 123 this gives ProjectCode + "-77-123-" followed
     * by that value.
     */
    public static String createOrderId(){
        return Costanti.ProjectCode + "-" + Costanti.UtenteLoggato.getClient_codeForCartaOk() + "-" + Costanti.UtenteLoggato.getIdForCartaOk() + "-" + Engine.random(5);
    }

    /**
     * Adds the four credit buckets as a plain int sum.
     */
    public static int sumCredit(){
        return Costanti.card.getCreditT() + Costanti.card.getCreditC() + Costanti.card.getCreditS() + Costanti.card.getCreditV();
    }

    public static void beginTransactionTicketDay(Camst_Activity_Main act, String valoreRicarica){

        Map<String, String> mapHeader = new HashMap<>();
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("order_id", createOrderId());
        jsonParams.put("terminal_id", 720731);
        jsonParams.put("description", "Ricarica cartaOk - Android");
        // Normalises the amount for the request. "10,5" becomes "10.5", parses to 10.5, and is
        // formatted in the default locale, which gives "10,50" under Italian settings. The final
        // replace turns that into "10.50". Input that is not a number throws NumberFormatException
        // before any request is sent.
        jsonParams.put("amount", String.format("%.2f",Double.parseDouble(valoreRicarica.replace(",","."))).replace(",","."));
        // Sends the same figure as the voucher amount, so the whole top-up is requested as voucher
        // value.
        jsonParams.put("amount_voucher", String.format("%.2f",Double.parseDouble(valoreRicarica.replace(",","."))).replace(",","."));
        jsonParams.put("url_success", Costanti.urlTicketDay_Success);
        jsonParams.put("url_cancel", Costanti.urlTicketDay_Cancel);
        jsonParams.put("url_notification", "");

        String credentials = Costanti.base64_1+":"+Costanti.base64_2;
        // Joins the two Costanti values with a colon and Base64-encodes them with NO_WRAP, so no
        // newline ends up inside the header value. The result is sent under the custom
        // DayAuthorization header.
        String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        mapHeader.put("DayAuthorization", auth);

        // Both callbacks hide this spinner again.
        act.showSpinner();

        CallManager.paymentTicketDay(act, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject res = null;
                // Clears any earlier transaction first, so a failed or malformed reply leaves
                // RicaricaDay null rather than stale.
                Costanti.RicaricaDay = null;
                act.hideSpinner();
                try {
                    res = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An unparseable body or a status other than "success" only hides the spinner. The
                // user stays on the current screen with no alert.
                if (res != null && res.optString("status").equals("success")) {

                    // Stores the transaction in Costanti; the redirect URL for the web fragment is
                    // read back from this object.
                    Costanti.RicaricaDay = new beginTransactionDay(res);

                    final Camst_Fragment_WebTicketDay fg = new Camst_Fragment_WebTicketDay();
                    Bundle data = new Bundle();
                    data.putString("UrlWeb", Costanti.RicaricaDay.getUrlRedirect() );
                    data.putString("Titolo","Ricarica con Ticket Day");
                    data.putString("shopID",Costanti.codiceLocaleRicarica);
                    Engine.startFragment(act, fg, data);
                }
            }

            @Override
            public void onError(String result) {
                Costanti.RicaricaDay=null;
                // An empty error text skips the alert, but the spinner is still hidden.
                if (!result.isEmpty()){
                    Alert.AlertAggiornamentoDati(act, result);
                }
                act.hideSpinner();
            }
        }, Engine.getContext(), jsonParams, mapHeader, Engine.API_TicketDay_beginTransaction);
    }

    /**
     * Fetches the active promotions into Costanti.promozioniAttive. The callbacks cast act to
     * Camst_Activity_Main, so callers must pass that activity type.
     */
    public static void checkPromozioniLocale(Activity act) {

        final HashMap<String, String> params = new HashMap<>();
        // The URL comes from MethodManager, and the request map is sent empty.
        String common = MethodManager.getLinkPromozioniFromApplication();

        CallManager.getDetailsPayment(act, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main) act).hideSpinner();

                JSONObject res = null;
                try {
                    res = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    new CallManager.SendLogToServer("eccezione Json in getPromozioni ", "error" ).execute();
                }
                // The object is built even when parsing failed, in which case it receives null.
                Costanti.promozioniAttive = new PromozioniAttive(res);
            }

            @Override
            public void onError(String result) {
                // On error the promotions are reset to null, so readers never see a stale list.
                Costanti.promozioniAttive=null;
                ((Camst_Activity_Main) act).hideSpinner();
            }
        }, Engine.getContext(), params, common);

    }

    public static void CreazionePagamento(Camst_Activity_Main act, String totale, String carta){

        Map<String, String> mapHeader = new HashMap<>();

        Map<String, Object> jsonParams = new HashMap<>();
        Map<String, Object> subMap = new HashMap<>();

        // Unlike the Ticket Day request, the amount goes as a Double number, not a string: "12,30"
        // becomes 12.3.
        jsonParams.put("amount", Double.parseDouble(totale.replace(",",".")));
        jsonParams.put("type", carta);
        jsonParams.put("project", Costanti.ProjectCode);
        jsonParams.put("client", Costanti.UtenteLoggato.getClient_code());
        jsonParams.put("restaurantCode", Costanti.UtenteLoggato.getShop_id());

        subMap.put("chargeMethods", "creditCard");
        // The user id is concatenated onto an empty string so it is sent as a string.
        subMap.put("userId", "" + Costanti.UtenteLoggato.getIdForCartaOk());
        subMap.put("okCardCode", Costanti.UtenteLoggato.getOk_card_code());

        jsonParams.put("okCardMovement",subMap);

        // The session token authorises the request on the payment backend.
        mapHeader.put("Token", Costanti.Token);

        act.showSpinner();
        CallManager.methodPostJsonBody(act, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                new CallManager.SendLogToServer("CreazionePagamento andato a buon fine", "info" ).execute();
                act.hideSpinner();

                JSONObject res = null;
                try {
                    res = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    new CallManager.SendLogToServer("eccezione Json in CreazionePagamento", "error" ).execute();
                }
                // Navigation happens whenever the body parses. A missing paymentId yields "" from
                // optString, so the page opens with an empty id.
                if (res != null){

                    Camst_Fragment_Web_FlussoPagamentoRicarica fg = new Camst_Fragment_Web_FlussoPagamentoRicarica();
                    Bundle data = new Bundle();
                    data.putString("paymentId", res.optString("paymentId"));
                    // For paymentId "abc" the page is EndPointPagamentiRicarica +
                    // "/pay?paymentId=abc".
                    data.putString("UrlWeb", Engine.EndPointPagamentiRicarica + "/pay?paymentId=" + res.optString("paymentId"));
                    Engine.startFragment(act, fg, data);
                }
            }

            @Override
            public void onError(String result) {
                if (!result.isEmpty()){
                    Alert.AlertAggiornamentoDati(act, result);
                }
                new CallManager.SendLogToServer("Errore in fase di creazione pagamento " + result, "error" ).execute();

                act.hideSpinner();
            }
        }, Engine.getContext(), jsonParams, mapHeader, Engine.EndPointPagamentiRicarica);
    }

    /**
     * Fetches a payment by id and reports the outcome to the caller's volleyCallback. A "captured"
     * status gives onSuccess with the receipt URL or "". Any other status gives onError with the
     * server's log text.
     */
    public static void infoPagamento(Camst_Activity_Main act, String paymentId, BaseActivity.VolleyCallback volleyCallback){

        Map<String, String> mapHeader = new HashMap<>();
        mapHeader.put("Token", Costanti.Token);

        act.showSpinner();
        CallManager.methodGet(act, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                new CallManager.SendLogToServer("infoPagamento andato a buon fine", "info" ).execute();
                act.hideSpinner();
                try {
                    JSONObject res = new JSONObject(result);
                    String status = res.optString("status");
                    String log = res.optString("log");
                    JSONObject metadata = res.optJSONObject("metadata");

                    new CallManager.SendLogToServer("infoPagamento andato a buon fine con status " + status + " con metadata " + metadata, "info" ).execute();
                    // Only the exact status "captured" counts as paid; an empty or missing status
                    // goes to onError.
                    if (status.equals("captured")){
                        if (metadata == null) volleyCallback.onSuccess("");
                        if (metadata != null){
                            // optString returns "" when the key is absent, so the caller then
                            // receives an empty string.
                            String fiscalReceiptUrl = metadata.optString("fiscalReceiptUrl");
                            if (fiscalReceiptUrl != null){
                                volleyCallback.onSuccess(fiscalReceiptUrl);
                            }
                            else {
                                volleyCallback.onSuccess("");
                            }
                        }
                    }
                    else {
                        volleyCallback.onError(log);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is rethrown as an unchecked exception from inside the
                    // callback, and the caller's callback is not invoked.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(String result) {
                if (!result.isEmpty()){
                    Alert.AlertAggiornamentoDati(act, result);
                }
                // On a request failure the screen is also popped. The caller's volleyCallback is
                // not called on this path.
                act.onBackPressed();
                new CallManager.SendLogToServer("Errore in fase di verifica pagamento " + result, "error" ).execute();
                act.hideSpinner();
            }
        }, Engine.getContext(), mapHeader, Engine.EndPointPagamentiRicarica + "/" + paymentId);
    }

}
