/*
 * Shows the take-away order total and the payment options enabled in Costanti.DatiParametrici,
 * then runs the chosen payment flow when the confirm text is tapped. Pay-at-pickup posts the order
 * at once. Card, PayPal and Satispay first create a GestPay payment, then open a card-entry screen
 * or a web redirect. The virtual wallet chains a token request, a card read, a card write with
 * computed balances, a second read, an order post and a movement record. Every server call goes
 * through startMethodApi, which tags it with a CALLER_ code and routes the response to the
 * matching esito method; the order, user, card and restaurant all come from static state in
 * Costanti.
 */
package it.wiz.camst.app.Fragment.TakeAway;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.ItemBoxTakeAway;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_Web_PagamentiAxerve;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Camst_Fragment_ModPagamento extends Fragment {

    View view;
    /**
     * One radio button per payment method. checkPagamenti sets their visibility, and the confirm
     * listener reads their checked state.
     */
    RadioButton PagaAlRitiro,PagaCartaCredito,PagaCartaOk,PagaPayPal,PagaSatispay;
    TextView TotaleDaPagare,ConfermaPagamento,header;
    LinearLayout relativeLayout5;

    /**
     * Phone number passed in the "numero" argument. It is sent as "phone" in both
     * order-confirmation payloads.
     */
    String numeroTelofono;

    /**
     * Request tags passed to startMethodApi and compared in its success callback to pick the esito
     * handler for each response. The four values must stay distinct.
     */
    int CALLER_GESTPAY=0;
    int CALLER_OKMOV=1;
    int CALLER_INFOP=2;
    int CALLER_INFOPOK=3;
    /**
     * Amounts taken from each card balance, in cents, as set by calcolaCredit.
     * createInfoCardMovements and esitoOkCardMovements read them after the card write, so they
     * stay 0 unless calcolaCredit ran first.
     */
    double importo_creditC_scalato=0;
    double importo_creditT_scalato=0;
    double importo_creditS_scalato=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= Engine.getLayoutInflater().inflate(R.layout.layout_mod_pagamento,null);
        // Requires the fragment to be created with arguments; getArguments() returning null would
        // throw here.
        numeroTelofono=getArguments().getString("numero");

        relativeLayout5=view.findViewById(R.id.relativeLayout5);
        PagaCartaCredito=view.findViewById(R.id.paga_diretto);
        PagaCartaOk=view.findViewById(R.id.paga_cartaok);
        PagaPayPal=view.findViewById(R.id.paga_paypal);
        PagaSatispay=view.findViewById(R.id.paga_satispay);
        PagaAlRitiro=view.findViewById(R.id.paga_al_ritiro);
        TotaleDaPagare=view.findViewById(R.id.textView12);
        ConfermaPagamento=view.findViewById(R.id.textView68);
        header=view.findViewById(R.id.textView62);

        // For the Tavolamica variant, the confirm button, header, total and radio tints are
        // recoloured with R.color values and MethodsForVersion.getArancioScuro().
        if(MethodsForVersion.isTavolamica()) {
            ConfermaPagamento.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            ConfermaPagamento.setTextColor(getResources().getColor(R.color.clr_white));
            header.setBackgroundColor(getResources().getColor(R.color.cl_marrone));
            relativeLayout5.setBackgroundColor(getResources().getColor(R.color.cl_marrone));
            header.setTextColor(getResources().getColor(R.color.clr_white));
            TotaleDaPagare.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            PagaAlRitiro.setButtonTintList(MethodsForVersion.getArancioScuro());
            PagaCartaCredito.setButtonTintList(MethodsForVersion.getArancioScuro());
            PagaCartaOk.setButtonTintList(MethodsForVersion.getArancioScuro());
            PagaPayPal.setButtonTintList(MethodsForVersion.getArancioScuro());
            PagaSatispay.setButtonTintList(MethodsForVersion.getArancioScuro());
        }
        // Runs after all views are bound, because it toggles visibility and may pre-check a
        // button.
        checkPagamenti();

        // The stored total may use a comma decimal separator, which Double.parseDouble rejects, so
        // it is swapped for a dot first. For example, "12,50" is parsed as 12.5 and then shown
        // with two decimals in the default locale.
        TotaleDaPagare.setText(String.format("%.2f",Double.parseDouble(Costanti.ordineEffettuato.getTotalePagato().replace(",","."))));

        ConfermaPagamento.setOnClickListener((view)->{

            // With nothing checked, only an alert is shown and no request is sent.
            if(!PagaCartaOk.isChecked() && !PagaCartaCredito.isChecked() && !PagaAlRitiro.isChecked() && !PagaSatispay.isChecked() && !PagaPayPal.isChecked()) {
                Alert.AlertAggiornamentoDati(getActivity(),"Non è stato selezionato alcun metodo di pagamento");

            }else {

                // These are independent ifs rather than an else chain, so each checked option
                // starts its own flow.
                if (PagaAlRitiro.isChecked())
                    createInfoPayment(numeroTelofono);

                if (PagaCartaCredito.isChecked())
                    createPaymentGestPay(Costanti.ordineEffettuato.getTotalePagato(), Engine.Shoplogin, "");

                if (PagaPayPal.isChecked())
                    createPaymentGestPay(Costanti.ordineEffettuato.getTotalePagato(), Engine.Shoplogin, "paypal");

                if (PagaSatispay.isChecked())
                    createPaymentGestPay(Costanti.ordineEffettuato.getTotalePagato(), Engine.Shoplogin, "satispay");

                if (PagaCartaOk.isChecked()) {
                    // Wallet path: if the card can cover the order, a token is requested and
                    // passed to cardReadOK with first=true, which leads to the card write.
                    // Otherwise the insufficient-balance alert is shown.
                    if (Engine.verficaDisponibilitaCartaOk()) {
                        MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                            @Override
                            public void onSuccess(String result) {

                                // The token returned by createTokenForSerenissima authorises the
                                // first card read.
                                cardReadOK(true, "" + Costanti.UtenteLoggato.getIdForCartaOk(), "" + Costanti.UtenteLoggato.getClient_codeForCartaOk(), result);
                            }

                            @Override
                            public void onError(String result) {

                            }
                        });
                    } else {
                        Alert.AlertImportoInsufficiente(getActivity(), getActivity().getResources().getString(R.string.carta_insufficiente),getFragmentManager());
                    }
                }
            }



        });


        return view;
    }

    // Scala l'importo prima dal credito ticket, poi dal credito ricaricato e infine dallo sconto;
    // ai parametri di scrittura va il saldo residuo, nei campi l'importo scalato.
    public String calcolaCredit(int importo_carrello){
        int creditT = Costanti.card.getCreditT();
        int creditC = Costanti.card.getCreditC();
        int creditS = Costanti.card.getCreditS();

        int residuoCreditT=0;
        int residuoCreditC=0;
        int residuoCreditS=0;

        int importoDopoT;
        if(importo_carrello >= creditT){
            importoDopoT = importo_carrello - creditT;
            residuoCreditT = 0;

        }else{
            residuoCreditT = creditT - importo_carrello;
            importoDopoT = 0;

        }

        int importoDopoC;
        if(importoDopoT >= creditC){
            importoDopoC = importoDopoT - creditC;
            residuoCreditC = 0;

        }else{
            residuoCreditC = creditC - importoDopoT;
            importoDopoC = 0;

        }

        // Unlike the two earlier steps, nothing is carried past the discount balance. When
        // importoDopoC is at least creditS, residuoCreditS simply stays 0.
        if(importoDopoC < creditS){
            residuoCreditS = creditS - importoDopoC;

        }




        // Stored for later steps. They are still in cents; readers divide by 100 to get euros.
        this.importo_creditC_scalato = Costanti.card.getCreditC()-residuoCreditC;
        this.importo_creditT_scalato = Costanti.card.getCreditT()-residuoCreditT;
        this.importo_creditS_scalato = Costanti.card.getCreditS()-residuoCreditS;

        // The write is tagged with the next movement number after the one currently on the card.
        int MovementID = Costanti.card.getMovNr()+1;


        String str=   MethodManager.getParamsWriteCartaOk(""+Costanti.UtenteLoggato.getIdForCartaOk(),Costanti.cCompany,""+residuoCreditC,""+residuoCreditT,""+residuoCreditS,""+MovementID);

        return str;

    }

    /**
     * Shows only the methods enabled in the parametric data. If that data has no payment methods,
     * only pay-at-pickup is offered. When exactly one method ends up visible, it is pre-checked,
     * so the user can confirm without choosing.
     */
    public void checkPagamenti(){
        if(Costanti.DatiParametrici.getPaymentMethods()!=null){

            if (Costanti.DatiParametrici.getPaymentMethods().isCard())
                PagaCartaCredito.setVisibility(View.VISIBLE);
            else
                PagaCartaCredito.setVisibility(View.GONE);

            if (Costanti.DatiParametrici.getPaymentMethods().isOnDelivery())
                PagaAlRitiro.setVisibility(View.VISIBLE);
            else
                PagaAlRitiro.setVisibility(View.GONE);

            if (Costanti.DatiParametrici.getPaymentMethods().isVirtualWallet())
                PagaCartaOk.setVisibility(View.VISIBLE);
            else
                PagaCartaOk.setVisibility(View.GONE);

            if (Costanti.DatiParametrici.getPaymentMethods().isPaypal())
                PagaPayPal.setVisibility(View.VISIBLE);
            else
                PagaPayPal.setVisibility(View.GONE);

            if (Costanti.DatiParametrici.getPaymentMethods().isSatispay())
                PagaSatispay.setVisibility(View.VISIBLE);
            else
                PagaSatispay.setVisibility(View.GONE);
        }
        else{
            PagaCartaOk.setVisibility(View.GONE);
            PagaAlRitiro.setVisibility(View.VISIBLE);
            PagaCartaCredito.setVisibility(View.GONE);
            PagaPayPal.setVisibility(View.GONE);
            PagaSatispay.setVisibility(View.GONE);
        }


        // Example: with only the virtual wallet enabled, the other four are GONE, so PagaCartaOk
        // is checked. With two or more visible, none of these three conditions matches and nothing
        // is pre-checked.
        if(PagaCartaCredito.getVisibility()!=View.VISIBLE && PagaAlRitiro.getVisibility()!=View.VISIBLE && PagaPayPal.getVisibility()!=View.VISIBLE && PagaSatispay.getVisibility()!=View.VISIBLE && PagaCartaOk.getVisibility()==View.VISIBLE)
            PagaCartaOk.setChecked(true);
        if(PagaCartaOk.getVisibility()!=View.VISIBLE && PagaAlRitiro.getVisibility()!=View.VISIBLE && PagaSatispay.getVisibility()!=View.VISIBLE && PagaPayPal.getVisibility()!=View.VISIBLE && PagaCartaCredito.getVisibility()==View.VISIBLE)
            PagaCartaCredito.setChecked(true);
        if(PagaCartaOk.getVisibility()!=View.VISIBLE && PagaCartaCredito.getVisibility()!=View.VISIBLE && PagaPayPal.getVisibility()!=View.VISIBLE && PagaSatispay.getVisibility()!=View.VISIBLE && PagaAlRitiro.getVisibility()==View.VISIBLE)
            PagaAlRitiro.setChecked(true);

    }


    /**
     * Builds the pay-at-pickup order: status 1, paid=false, an empty paymentID and method
     * "onDelivery". Each cart box is sent as its item code and title. The call is tagged
     * CALLER_INFOP, so its answer goes to esitoPagamentoInCassa.
     */
    public void createInfoPayment(String numeroTelofono){
        Map<String,String> hashMapHeaderInfoPayment=new HashMap<>();

        Map<String,Object> hashMapParametriInfoPayment=new HashMap<>();

        hashMapParametriInfoPayment.put("status",1);
        // Uses the take-away restaurant when one is set, otherwise the selected restaurant. The
        // same fallback is repeated in every payload here.
        hashMapParametriInfoPayment.put("restaurantCode", Costanti.LocaleTakeAway != null ? Costanti.LocaleTakeAway.getCode() : Costanti.LocaleSelezionato.getCode());
        hashMapParametriInfoPayment.put("userId",Costanti.UtenteLoggato.getId());
        hashMapParametriInfoPayment.put("phone",numeroTelofono);

        JSONArray array=new JSONArray();

        for(ItemBoxTakeAway box : Costanti.ordineEffettuato.getArraybox()){
            JSONObject obj=new JSONObject();
            try {
                obj.put("itemCode",box.getCodiceArticolo());
                obj.put("itemName",box.getTitolo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        Costanti.ordineEffettuato.setPaymentID("");
        hashMapParametriInfoPayment.put("items",array);

        hashMapParametriInfoPayment.put("orderDate",Costanti.ordineEffettuato.getDataRitiro());
        hashMapParametriInfoPayment.put("timeSlot",Costanti.ordineEffettuato.getFasciaOraria());
        // The total is sent with a dot decimal separator, whatever separator the stored total
        // uses.
        hashMapParametriInfoPayment.put("totalPrice",Costanti.ordineEffettuato.getTotalePagato().replace(",","."));
        hashMapParametriInfoPayment.put("paid",false);
        hashMapParametriInfoPayment.put("note",Costanti.ordineEffettuato.getNote());
        hashMapParametriInfoPayment.put("paymentID","");
        hashMapParametriInfoPayment.put("paymentDetails","");
        hashMapParametriInfoPayment.put("paymentMethod","onDelivery");

        // The server authenticates the call with the session token in the "Token" header.
        hashMapHeaderInfoPayment.put("Token", Costanti.Token);

        ((Camst_Activity_Main) getActivity()).showSpinner();

        startMethodApi(CALLER_INFOP,hashMapHeaderInfoPayment,hashMapParametriInfoPayment,Engine.API_ConfOrdine,"");

    }

    /**
     * Same order payload as createInfoPayment, but marked paid=true with method "virtualWallet".
     * The card code is the paymentID and the card's movement number is paymentDetails. It runs
     * only after the card has been written and read again, and its answer goes to
     * esitoInfoPaymentCardOK.
     */
    public void createInfoPaymentCartaOk(String numeroTelofono){
        Map<String,String> hashMapHeaderInfoPayment=new HashMap<>();

        Map<String,Object> hashMapParametriInfoPayment=new HashMap<>();

        hashMapParametriInfoPayment.put("status",1);
        hashMapParametriInfoPayment.put("restaurantCode", Costanti.LocaleTakeAway != null ? Costanti.LocaleTakeAway.getCode() : Costanti.LocaleSelezionato.getCode());
        hashMapParametriInfoPayment.put("userId",Costanti.UtenteLoggato.getId());
        hashMapParametriInfoPayment.put("phone",numeroTelofono);

        JSONArray array=new JSONArray();

        for(ItemBoxTakeAway box : Costanti.ordineEffettuato.getArraybox()){
            JSONObject obj=new JSONObject();
            try {
                obj.put("itemCode",box.getCodiceArticolo());
                obj.put("itemName",box.getTitolo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        Costanti.ordineEffettuato.setPaymentID(Costanti.card.getCodiceTessera());

        hashMapParametriInfoPayment.put("items",array);

        hashMapParametriInfoPayment.put("orderDate",Costanti.ordineEffettuato.getDataRitiro());
        hashMapParametriInfoPayment.put("timeSlot",Costanti.ordineEffettuato.getFasciaOraria());
        hashMapParametriInfoPayment.put("totalPrice",Costanti.ordineEffettuato.getTotalePagato().replace(",","."));
        hashMapParametriInfoPayment.put("paid",true);
        hashMapParametriInfoPayment.put("note",Costanti.ordineEffettuato.getNote());
        hashMapParametriInfoPayment.put("paymentID",Costanti.card.getCodiceTessera());
        hashMapParametriInfoPayment.put("paymentDetails",Costanti.card.getMovNr());
        hashMapParametriInfoPayment.put("paymentMethod","virtualWallet");

        hashMapHeaderInfoPayment.put("Token", Costanti.Token);

        ((Camst_Activity_Main) getActivity()).showSpinner();

        startMethodApi(CALLER_INFOPOK,hashMapHeaderInfoPayment,hashMapParametriInfoPayment,Engine.API_ConfOrdine,"");

    }


    /**
     * Records the wallet movement for the confirmed order. It uses the order code set by
     * esitoInfoPaymentCardOK and the deducted amounts from calcolaCredit, converted from cents to
     * euros. Balances come from Costanti.card as it stands at this point.
     */
    public void createInfoCardMovements(){
        Map<String,String> hashMapHeaderWriteOk=new HashMap<>();

        Map hashMapParametriInfoWriteOk=new HashMap<>();

        hashMapParametriInfoWriteOk.put("status",1);
        hashMapParametriInfoWriteOk.put("userId",Costanti.UtenteLoggato.getId());
        hashMapParametriInfoWriteOk.put("clientId",Costanti.UtenteLoggato.getClient_code());
        hashMapParametriInfoWriteOk.put("okCardCode",Costanti.card.getCodiceTessera());

        hashMapParametriInfoWriteOk.put("circuit",Costanti.card.getCCircuito());
        hashMapParametriInfoWriteOk.put("movementNumber",Costanti.card.getMovNr());
        hashMapParametriInfoWriteOk.put("movementTime", MethodsDate.getNewStringFormat("yyyy-MM-dd HH:mm:ss",0));
        hashMapParametriInfoWriteOk.put("movementType","orderPayment");
        // esitoInfoPaymentCardOK clears Costanti.LocaleTakeAway before calling this method, so
        // here the code comes from Costanti.LocaleSelezionato.
        hashMapParametriInfoWriteOk.put("restaurantCode",Costanti.LocaleTakeAway != null ? Costanti.LocaleTakeAway.getCode() : Costanti.LocaleSelezionato.getCode());
        hashMapParametriInfoWriteOk.put("takeAwayOrderCode",Costanti.ordineEffettuato.getCodiceEsito());
        // String.format uses the default locale, which may write a comma, so it is swapped for a
        // dot. Example: 300 cents gives 3.0 and then "3.00".
        hashMapParametriInfoWriteOk.put("creditValue",String.format("%.2f",importo_creditC_scalato/100).replace(",","."));
        hashMapParametriInfoWriteOk.put("ticketValue",String.format("%.2f",importo_creditT_scalato/100).replace(",","."));
        hashMapParametriInfoWriteOk.put("discountValue",String.format("%.2f",importo_creditS_scalato/100).replace(",","."));
        // Unlike the values above, the balances are sent as doubles, not formatted strings; for
        // example, a creditT of 800 becomes 8.0.
        hashMapParametriInfoWriteOk.put("ticketBalance",Double.parseDouble(Costanti.card.getCreditT()+"")/100);
        hashMapParametriInfoWriteOk.put("creditBalance",Double.parseDouble(Costanti.card.getCreditC()+"")/100);
        hashMapParametriInfoWriteOk.put("discountBalance",Double.parseDouble(Costanti.card.getCreditS()+"")/100);
        hashMapParametriInfoWriteOk.put("paymentID","");


        hashMapHeaderWriteOk.put("Token", Costanti.Token);

        ((Camst_Activity_Main)getActivity()).showSpinner();

        startMethodApi(CALLER_OKMOV,hashMapHeaderWriteOk,hashMapParametriInfoWriteOk,Engine.API_OK_Movement,"");



    }



    /**
     * Creates a GestPay payment for the order total. A non-empty paymentType is sent as a
     * one-element "paymentType" array to pick PayPal or Satispay; an empty one leaves the method
     * open for a card. The payment type is kept on the order and passed through startMethodApi so
     * the response handler can choose the next screen.
     */
    public void createPaymentGestPay(String amount, String shopLogin, String paymentType){
        Map<String,String> hashMapHeaderGestPay=new HashMap<>();
        Map<String,Object> hashMapParametriGestPay=new HashMap<>();

        JSONObject customInfo = new JSONObject();

        hashMapParametriGestPay.put("shopLogin",shopLogin);
        hashMapParametriGestPay.put("amount",amount.replace(",","."));
        hashMapParametriGestPay.put("currency","EUR");
        // A fresh Engine.random(10) value for each call. esitoPaymentGestPay reads it back from
        // the request map for the card screen.
        hashMapParametriGestPay.put("shopTransactionID",Engine.random(10));

        if(!paymentType.isEmpty()){
            JSONArray paymentTypes=new JSONArray();
            paymentTypes.put(paymentType);
            hashMapParametriGestPay.put("paymentType",paymentTypes);
        }

        Costanti.ordineEffettuato.setPaymentMethod(paymentType);

        try {
            customInfo.put("projectCode",Costanti.ProjectCode);
            customInfo.put("restaurantCode", Costanti.LocaleTakeAway != null ? Costanti.LocaleTakeAway.getCode() : Costanti.LocaleSelezionato.getCode());
            customInfo.put("app","Android");
            customInfo.put("idUtente",Costanti.UtenteLoggato.getId());
            customInfo.put("clientCode",Costanti.UtenteLoggato.getClient_code());
            hashMapParametriGestPay.put("customInfo",customInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // This call authenticates with the GestPay API key instead of the session Token header
        // used by the order calls.
        hashMapHeaderGestPay.put("Authorization","apikey "+Engine.KeyGestPay);

        ((Camst_Activity_Main)getActivity()).showSpinner();

        startMethodApi(CALLER_GESTPAY,hashMapHeaderGestPay,hashMapParametriGestPay,Engine.CreatePaymentGestPay,paymentType);
    }



    /**
     * Handles the GestPay creation response, receiving the original request map so amount and
     * shopTransactionID can be forwarded. Unparsable JSON or a missing payload does nothing more;
     * the spinner is already hidden by startMethodApi.
     */
    public void esitoPaymentGestPay(String response,Map<String,Object> parametri, String paymentType ) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (obj != null) {

            JSONObject payload = obj.optJSONObject("payload");

            if (payload != null) {

                String paymentToken = payload.optString("paymentToken");
                String paymentID = payload.optString("paymentID");

                // optString never returns null, so this check passes whenever a payload exists,
                // even if the fields are empty.
                if (paymentToken != null && paymentID != null) {

                    // Empty type (card): the card-entry fragment gets the token, payment ID and
                    // request values.
                    if (paymentType.isEmpty()) {

                        Fragment frag = new Camst_Fragment_Pagamento_CartaDiCredito();

                        FragmentManager fm = getFragmentManager();

                        FragmentTransaction ft = fm.beginTransaction();



                        Bundle bundle=new Bundle();

                        bundle.putString("amount",parametri.get("amount").toString());
                        bundle.putString("shopTransactionID",parametri.get("shopTransactionID").toString());
                        bundle.putString("paymentToken",paymentToken);
                        bundle.putBoolean("ricarica",false);
                        bundle.putString("paymentID",paymentID);
                        bundle.putString("paymentMethod","card");
                        bundle.putString("ShopId",Costanti.LocaleTakeAway != null ? Costanti.LocaleTakeAway.getCode() : Costanti.LocaleSelezionato.getCode());

                        frag.setArguments(bundle);

                        ft.replace(R.id.frameContent, frag);
                        ft.addToBackStack(null);
                        // The top back-stack entry is popped before the replacement is committed,
                        // so the new screen replaces it in the stack instead of stacking on top.
                        fm.popBackStack();
                        ft.commit();

                    }
                    else {

                        // Starts from the recharge shop code, but for the only two types this
                        // fragment sends, paypal and satispay, it is replaced by the restaurant
                        // code.
                        String shopID = Costanti.codiceLocaleRicarica;

                        if(paymentType.equals("satispay"))
                            shopID = Costanti.LocaleTakeAway != null ? Costanti.LocaleTakeAway.getCode() : Costanti.LocaleSelezionato.getCode();

                        if(paymentType.equals("paypal"))
                            shopID = Costanti.LocaleTakeAway != null ? Costanti.LocaleTakeAway.getCode() : Costanti.LocaleSelezionato.getCode();


                        JSONObject userRedirect = payload.optJSONObject("userRedirect");

                        // Without a userRedirect object, no screen is opened.
                        if(userRedirect != null){

                            String UrlRedirect = userRedirect.optString("href");

                            Fragment frg = new Camst_Fragment_Web_PagamentiAxerve();

                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putString("UrlWeb", UrlRedirect);
                            bundle.putString("Titolo", paymentType);
                            bundle.putString("paymentId", ""+paymentID);
                            bundle.putString("paymentToken", ""+paymentToken);
                            bundle.putString("shopID",shopID);
                            bundle.putString("paymentMethod", paymentType);

                            frg.setArguments(bundle);
                            ft.replace(R.id.frameContent, frg);
                            // This branch does not pop the back stack, so going back reverses this
                            // replace and returns to this screen.
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    }
                }
            }
        }
    }


    /**
     * Handles the pay-at-pickup confirmation. The take-away restaurant and cart are cleared as
     * soon as any response arrives, before it is parsed. Only a response with an "order" object
     * sets the order code and opens the outcome screen with empty wallet amounts.
     */
    public void esitoPagamentoInCassa(String response){
        Costanti.LocaleTakeAway=null;
        ((Camst_Activity_Main)getActivity()).hideSpinner();
        Costanti.CartLunchBox.clear();


        JSONObject obj=null;

        try {
            obj=new JSONObject(response);
        } catch (JSONException e) {

        }

        if(obj!=null){

            JSONObject info=obj.optJSONObject("order");
            if(info!=null){
                Costanti.ordineEffettuato.setCodiceEsito(info.optString("orderCode"));
                Fragment frag=new Camst_Fragment_EsitoOrdine();
                Bundle bundle=new Bundle();
                bundle.putString("importoC","");
                bundle.putString("importoT","");
                bundle.putString("importoS","");
                bundle.putString("MovementID","");
                frag.setArguments(bundle);

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frameContent, frag);
                ft.addToBackStack(null);
                fm.popBackStack();
                ft.commit();

            }
        }
    }



    /**
     * Last wallet step. A null or unparsable response only leaves the movement ID empty, and the
     * outcome screen opens anyway with the deducted amounts in euros. For example,
     * importo_creditT_scalato=800 is shown as "8.00" in the default locale format.
     */
    public void esitoOkCardMovements(String response){

        String MovemementID="";

        if(response!=null){


            JSONObject obj=null;
            try {
                obj=new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(obj!=null){

                MovemementID=obj.optString("movementId");
            }
        }

        Fragment frag=new Camst_Fragment_EsitoOrdine();

        Bundle bundle=new Bundle();
        bundle.putString("importoC",""+String.format("%.2f",importo_creditC_scalato/100));
        bundle.putString("importoT",""+String.format("%.2f",importo_creditT_scalato/100));
        bundle.putString("importoS",""+String.format("%.2f",importo_creditS_scalato/100));
        bundle.putString("MovementID",MovemementID);
        frag.setArguments(bundle);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frameContent, frag);
        ft.addToBackStack(null);
        fm.popBackStack();
        ft.commit();
    }



    /**
     * Handles the wallet order confirmation. Like esitoPagamentoInCassa, it clears the take-away
     * restaurant and cart first. With an "order" object it stores the order code and then records
     * the card movement, which needs that code.
     */
    public void esitoInfoPaymentCardOK(String response){
        Costanti.LocaleTakeAway=null;
        ((Camst_Activity_Main)getActivity()).hideSpinner();
        Costanti.CartLunchBox.clear();
        JSONObject obj=null;
        try {
            obj=new JSONObject(response);
        } catch (JSONException e) {

        }
        if(obj!=null){
            JSONObject info=obj.optJSONObject("order");
            if(info!=null){
               Costanti.ordineEffettuato.setCodiceEsito(info.optString("orderCode"));
                createInfoCardMovements();
            }
        }
    }


    /**
     * Writes the new balances to the wallet card. Amount is in euros and is rounded to cents for
     * calcolaCredit; for example, 12.5 becomes 1250. The token goes in a Bearer Authorization
     * header. On success, an empty "info" field means the write was accepted, and the card is read
     * again with first=false. Any other "info" text is shown as an alert.
     */
    public void writeCartaOk(Double Amount,String token){

        String paramCartaOK=calcolaCredit((int)Math.round(Amount*100));


        String Authorization="Bearer "+token;
        CallManager.getInfoCartaOk(new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                JSONObject obj=null;

                try {
                    obj=new JSONObject(result);
                } catch (JSONException e) {
                }
                if(obj!=null){


                    int status=obj.optInt("status");

                    if(obj.optString("info").equals("")){

                        ((Camst_Activity_Main) getActivity()).hideSpinner();

                        cardReadOK(false,""+Costanti.UtenteLoggato.getIdForCartaOk(),""+Costanti.UtenteLoggato.getClient_codeForCartaOk(),token);

                    }else{
                        ((Camst_Activity_Main) getActivity()).hideSpinner();
                        Alert.AlertAggiornamentoDati(getActivity(),obj.optString("info"));
                    }


                }
            }

            @Override
            public void onError(String result) {

                ((Camst_Activity_Main) getActivity()).hideSpinner();
                // Transport errors show the returned message and stop the flow.
                Alert.AlertAggiornamentoDati(getActivity(),result);

            }
        },Authorization,paramCartaOK,Engine.CardWrite);



    }




    /**
     * Reads the wallet card with the given token. With first=true, the read precedes the write: a
     * new token is requested and writeCartaOk is called with the order total. With first=false,
     * the read follows the write and the paid order is posted. A failed read only hides the
     * spinner.
     */
    public void cardReadOK(boolean first,String IdUtente,String ClientCode,String TokenVirtualWallet){

        MethodManager.cardReadOK(IdUtente,ClientCode,TokenVirtualWallet, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                if(first){
                    MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // The comma-to-dot swap is needed for parseDouble, as in onCreateView.
                            writeCartaOk(Double.parseDouble(Costanti.ordineEffettuato.getTotalePagato().replace(",",".")),result);
                        }

                        @Override
                        public void onError(String result) {

                        }
                    });
                }else {
                    createInfoPaymentCartaOk(numeroTelofono);
                }
            }

            @Override
            public void onError(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        });
    }







    /**
     * Shared sender for all four order and payment calls. The caller tag and paymentType are
     * captured by the callback to route the response. The spinner each create method showed is
     * hidden before the handler runs. Errors show the message as an alert and call no handler.
     */
    public void startMethodApi(int caller, Map<String,String> headerRequest, Map<String,Object> parametriRequest , String url , String paymentType){

        CallManager.sendCarrello(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();

                if(caller==CALLER_GESTPAY){
                    // The request map is passed along because the card branch reads the amount and
                    // shopTransactionID it sent.
                    esitoPaymentGestPay(result,parametriRequest,paymentType);
                }
                if(caller==CALLER_OKMOV){
                    esitoOkCardMovements(result);
                }
                if(caller==CALLER_INFOPOK){
                    // This handler chains into createInfoCardMovements, which shows the spinner
                    // again for the movement call.
                    esitoInfoPaymentCardOK(result);
                }
                if(caller==CALLER_INFOP){
                    esitoPagamentoInCassa(result);
                }
            }

            @Override
            public void onError(String result) {
                Alert.AlertAggiornamentoDati(getActivity(),result);
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        }, Engine.getContext(),parametriRequest,headerRequest,url);
    }
}
