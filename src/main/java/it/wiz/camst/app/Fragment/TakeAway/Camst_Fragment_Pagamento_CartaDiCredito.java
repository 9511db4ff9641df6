/*
 * Collects credit card details, sends them to the card payment gateway and then finishes either a
 * take-away order or a card top-up, depending on the "ricarica" argument. The pay button validates
 * the form and calls submitPaymentGestPay. A successful submit shows a confirmation, and its OK
 * button calls getDetailsPayment. A 3DS request opens a web page, and any other failure shows a
 * dialog that leaves the screen. After a confirmed payment, orders go to sendCarrello, while
 * top-ups chain token, card read, card write, optional fiscal receipt and movement record before
 * the result screen. The steps share the argument fields read in onCreateView and global state in
 * Costanti.
 */
package it.wiz.camst.app.Fragment.TakeAway;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.ItemBoxTakeAway;
import it.wiz.camst.app.Dialog.FasceMeseDialog;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Fragment.CartaOk.Camst_Fragment_CartaOk_EsitoRicarica;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_Web_PagamentiAxerve;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Camst_Fragment_Pagamento_CartaDiCredito  extends Fragment {


    /**
     * Pay button. Its label is built from amount, and its click runs validation and then the
     * gateway submit.
     */
    TextView pagaImporto;
    /**
     * codiceOrdine shows the shop transaction id. destinatarioOrdine shows a merchant label chosen
     * by environment and version.
     */
    TextView codiceOrdine, destinatarioOrdine, txt_1, txt_2;

    /**
     * Only numeroCarta is checked by checkValidityField; holder, CVV and email are sent as typed.
     */
    EditText titolaCarta, numeroCarta, cvvCarta, emailTitolare;

    /**
     * Expiry fields are filled by the picker dialogs, or by the non-production prefill, always as
     * two-digit strings.
     */
    TextView  meseCarta, annoCarta;

    /**
     * One picker reference is shared by the month and year fields. Each click replaces it, and the
     * dismiss listener reads the instance that was just shown.
     */
    FasceMeseDialog fasceMeseDialog;

    View view;

    ConstraintLayout headers;

    /**
     * Read from the "ricarica" argument. It picks the header tint, adds the amount to the 3DS
     * bundle, and after the payment check chooses the top-up chain over the order confirmation.
     */
    boolean fromRicarca = false;
    String shopIdPayment = "";
    /**
     * Normalised in onCreateView to carry decimals and reused by the promotion, card write,
     * receipt, refund and movement calls. It must be present, because it is split right after
     * being read.
     */
    String amount = "";
    /**
     * Sent as the "paymentToken" header on submit and also passed into the card write parameters.
     */
    String paymentToken = "";
    /**
     * Used for the payment details lookup, the refund and the movement record. It is not taken
     * from the gateway response.
     */
    String paymentID = "";
    String paymentMethod = "";
    String ShopId = "";

    /**
     * Builds the form, applies version colours, prefills holder data and wires the pickers and the
     * pay button. getArguments() must be non-null, because every key is read without a check.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        view = Engine.getLayoutInflater().inflate(R.layout.layout_dati_cartacredito, null);

        ((Camst_Activity_Main)getActivity()).SetTextTitle("");
        ((Camst_Activity_Main)getActivity()).StartFirebaseLog("","carta di credito");



        codiceOrdine = view.findViewById(R.id.textView90);
        destinatarioOrdine = view.findViewById(R.id.textView92);

        txt_1 = view.findViewById(R.id.textView89);
        txt_2 = view.findViewById(R.id.textView91);

        headers = view.findViewById(R.id.header);

        titolaCarta = view.findViewById(R.id.edt_titolare);
        numeroCarta = view.findViewById(R.id.edt_numero);
        meseCarta = view.findViewById(R.id.edt_mese);
        annoCarta = view.findViewById(R.id.edt_anno);
        cvvCarta = view.findViewById(R.id.edt_cvv);
        emailTitolare = view.findViewById(R.id.edt_email);

        pagaImporto = view.findViewById(R.id.textView94);


       // getBoolean yields false when "ricarica" is missing, so a bundle without it follows the
       // take-away path. A missing string key yields null.
       fromRicarca = getArguments().getBoolean("ricarica");
       shopIdPayment = getArguments().getString("shopTransactionID");
       amount = getArguments().getString("amount");
       paymentToken = getArguments().getString("paymentToken");
       paymentID = getArguments().getString("paymentID");
       ShopId = getArguments().getString("ShopId");
       paymentMethod = getArguments().getString("paymentMethod");

        // A single empty state set matches every view state, so the take-away colour applies
        // whether the view is pressed, focused or idle.
        int[][] states = new int[][] {
                new int[] {}
        };
        int[] colors = new int[] {
                Color.parseColor(Costanti.ColoreTakeAway),

        };

        ColorStateList myList = new ColorStateList(states, colors);

        // The version checks below run after this choice and override it. If both version checks
        // were true, the Gustavo colours would be the ones left.
        if(fromRicarca) {
            headers.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
        }else{
            headers.setBackgroundTintList(myList);
        }
        pagaImporto.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());

        if(MethodsForVersion.isTavolamica()){
            headers.setBackgroundTintList(MethodsForVersion.getMarrone());
            pagaImporto.setBackgroundTintList(MethodsForVersion.getArancioScuro());
        }
        if (MethodsForVersion.isGustavo()) {
            headers.setBackgroundTintList(MethodsForVersion.getVerdeScuro());
            pagaImporto.setBackgroundTintList(MethodsForVersion.getVerdeScuro());
        }

        titolaCarta.setTextColor(MethodsForVersion.getColore2());
        numeroCarta.setTextColor(MethodsForVersion.getColore2());
        meseCarta.setTextColor(MethodsForVersion.getColore2());
        annoCarta.setTextColor(MethodsForVersion.getColore2());
        cvvCarta.setTextColor(MethodsForVersion.getColore2());
        emailTitolare.setTextColor(MethodsForVersion.getColore2());


        // Amounts without decimals get a ".00" suffix
        if(amount.split("\\.").length == 1)
            amount = amount + ".00";



        // The label shows the word from R.string.paga, then the euro sign, then the normalised
        // amount.
        pagaImporto.setText(getActivity().getResources().getString(R.string.paga) + " \u20ac " + amount);
        codiceOrdine.setText(shopIdPayment);

        if(Costanti.PagamentoAxerveProduction){
            // In production, only the shown merchant label differs between the Siaf and non-Siaf
            // versions.
            destinatarioOrdine.setText(MethodsForVersion.isSiaf() ?  "ESERCENTE BETA" : "ESERCENTE ALFA");
        }else{
            // Test environment: prefill with test card data
            destinatarioOrdine.setText("ESERCENTE DI TEST");
            numeroCarta.setText("4775718800002026");
            meseCarta.setText("05");
            annoCarta.setText("27");
            cvvCarta.setText("123");
        }


        // The holder name is built as the surname, then a space, then the name. The email is
        // prefilled from the logged-in user when it is present.
        if(Costanti.UtenteLoggato != null){
            if(Costanti.UtenteLoggato.getSurname() != null) {
                titolaCarta.setText(Costanti.UtenteLoggato.getSurname());
            }
            if(Costanti.UtenteLoggato.getName() != null) {
                titolaCarta.append(" " + Costanti.UtenteLoggato.getName());
            }
            if(Costanti.UtenteLoggato.getEmail() != null) {
                emailTitolare.setText(Costanti.UtenteLoggato.getEmail());
            }
        }else{
            // With no logged-in user, both fields are cleared and must be typed by hand.
            titolaCarta.setText("");
            emailTitolare.setText("");
        }




        // Month picker. The selected position is zero-based, so position 4 becomes month 5 and is
        // shown as "05", and position 11 is shown as "12". A position of -1 leaves the field
        // unchanged.
        meseCarta.setOnClickListener(v -> {

            fasceMeseDialog = FasceMeseDialog.newInstance();

            fasceMeseDialog.setArray(MethodsDate.getMesi());

            fasceMeseDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialog);

            fasceMeseDialog.show(getActivity().getSupportFragmentManager(), "fasceDateDialog");

            fasceMeseDialog.setOnDismissListener(dialog -> {
                if (fasceMeseDialog.getPositionSelezionata() != -1) {
                    int month = fasceMeseDialog.getPositionSelezionata() + 1;
                    meseCarta.setText("" + (month < 10 ? ("0" + month) : month));
                }


            });
        });

        // Year picker. Position 0 is treated as the current year and each further position adds
        // one year.
        annoCarta.setOnClickListener(v -> {

            fasceMeseDialog = FasceMeseDialog.newInstance();

            fasceMeseDialog.setArray(MethodsDate.getAnni());

            fasceMeseDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialog);

            fasceMeseDialog.show(getActivity().getSupportFragmentManager(), "fasceDateDialog");

            fasceMeseDialog.setOnDismissListener(dialog -> {
                if (fasceMeseDialog.getPositionSelezionata() != -1) {
                    // Two-digit year: current year plus selected offset
                    String yearString = "" + (Calendar.getInstance().get(Calendar.YEAR) + fasceMeseDialog.getPositionSelezionata());
                    // The four-digit year is cut to its last two digits, matching the two-digit
                    // expYear sent to the gateway.
                    annoCarta.setText("" + yearString.substring(2, 4));
                }


            });
        });




        // An empty string from checkValidityField means the form passed. The submit uses
        // Engine.Shoplogin, not the ShopId argument.
        pagaImporto.setOnClickListener(v -> {

            if(checkValidityField().isEmpty()){
                submitPaymentGestPay(paymentToken, Engine.Shoplogin, paymentMethod);
            }else{
                Alert.AlertComunicazione(getActivity(), "Dati carta non corretti", checkValidityField());
            }

        });

        return  view;

    }


    /**
     * Returns all failed checks joined with newlines, or "" when valid. For example, a 15-digit
     * number with no month gives two messages. Only a minimum length is enforced, so 17 or more
     * digits pass, and CVV, holder and email are not checked.
     */
    public String checkValidityField(){
        String error = "";
        if(numeroCarta.getText().toString().length() < 16)
            error = error.concat("Il numero carta deve essere di 16 caratteri\n");
        if(meseCarta.getText().toString().isEmpty())
            error = error.concat("Selezionare il mese di scadenza\n");
        if(annoCarta.getText().toString().isEmpty())
            error = error.concat("Seleziona l\'anno di scadenza");

        return error;
    }

    /**
     * Builds the gateway submit request and sends it through CallManager.sendCarrello to
     * Engine.SubmitPaymentGestPay. The body holds shopLogin, buyer{email,name} and
     * paymentTypeDetails.creditcard with number, expiry and CVV, and the headers carry the payment
     * token and the JSON content type. If a JSONException occurs while filling buyer or card, that
     * whole block is left out of the body.
     */
    public void submitPaymentGestPay(String paymentToken, String shopLogin, String methodCart){

        ((Camst_Activity_Main)getActivity()).showSpinner();

        Map<String, String> header = new HashMap<>();
        Map<String, Object> body = new HashMap<>();

        JSONObject buyer = new JSONObject();
        JSONObject paymentTypeDetails = new JSONObject();
        JSONObject creditCard = new JSONObject();


        body.put("shopLogin", shopLogin);

        try {
            buyer.put("email", emailTitolare.getText().toString());
            buyer.put("name", titolaCarta.getText().toString());

            body.put("buyer", buyer);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        try {
            creditCard.put("number", numeroCarta.getText().toString());
            creditCard.put("expMonth", meseCarta.getText().toString());
            creditCard.put("expYear", annoCarta.getText().toString());
            creditCard.put("CVV", cvvCarta.getText().toString());
            // With org.json, putting a null value removes the key, so the card object holds no DCC
            // entry.
            creditCard.put("DCC",null );
            paymentTypeDetails.put("creditcard", creditCard);
            body.put("paymentTypeDetails", paymentTypeDetails);

        } catch (JSONException e) {

            e.printStackTrace();
        }


        header.put("paymentToken", paymentToken );
        header.put("Content-Type", "application/json");

        ((Camst_Activity_Main)getActivity()).showSpinner();

        CallManager.sendCarrello(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                ((Camst_Activity_Main)getActivity()).hideSpinner();

                // The gateway reports its own status in error.code. Only the string "0" counts as
                // a processed request, and anything else shows error.description.
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                    JSONObject jsonObjectErrors = object.optJSONObject("error");
                    String errorCode = null;
                    if(jsonObjectErrors != null)
                        errorCode = jsonObjectErrors.optString("code");
                   if(errorCode != null && errorCode.equals("0")){

                       JSONObject payload = object.optJSONObject("payload");

                       if(payload != null){

                           // optString returns "" for missing keys, so these values are never
                           // null. Only a "submit" transaction type is handled; any other type
                           // ends with the spinner hidden and nothing shown.
                           String transactionType = payload.optString("transactionType");
                           String transactionResult = payload.optString("transactionResult");
                           String transactionErrorCode = payload.optString("transactionErrorCode");
                           String transactionErrorDescription = payload.optString("transactionErrorDescription");

                           JSONObject userRedirect = payload.optJSONObject("userRedirect");
                           String href = null;
                           if(userRedirect != null)
                               href = userRedirect.optString("href");

                           if(transactionType.equals("submit")){
                               // A passing result goes to the confirmation dialog. A failing
                               // result is split into the 3DS case and a plain failure.
                               if(Engine.checkPaymentResult(transactionResult)){
                                   AlertComunicazioneConfermato(transactionErrorDescription, methodCart);
                                }else{
                                   // 8006: 3DS verification required, continue in the web page
                                   if(transactionErrorCode.equals("8006")){
                                       // A 3DS request without a redirect link cannot continue, so
                                       // it is logged as an error and the user is sent back.
                                       if(href == null || href.isEmpty()){
                                           CallManager.SendLogToServer sendLog = new CallManager.SendLogToServer("Pagamento non andato a buon fine per "+"(Errore 8006 3DS)","error");
                                           sendLog.execute();
                                           AlertComunicazione("Errore in fase di verifica. Si prega di riprovare");
                                        }else{

                                           // Hands the 3DS step to the web fragment with the
                                           // redirect link and payment identifiers. The ""+ prefix
                                           // turns a null value into the text "null". The
                                           // "ricarica" key carries the amount only for top-ups,
                                           // so its presence marks the flow.
                                           Fragment fragment = new Camst_Fragment_Web_PagamentiAxerve();

                                           FragmentManager manager = getFragmentManager();
                                           FragmentTransaction transaction = manager.beginTransaction();

                                           Bundle bundle = new Bundle();

                                           bundle.putString("UrlWeb", href);
                                           bundle.putString("Titolo", transactionErrorDescription);
                                           bundle.putString("paymentId", ""+paymentID);
                                           bundle.putString("paymentToken", ""+paymentToken);
                                           bundle.putString("shopID", ""+ShopId);
                                           bundle.putString("paymentMethod", ""+methodCart);

                                           if(fromRicarca){
                                               bundle.putString("ricarica", amount);
                                           }
                                           fragment.setArguments(bundle);

                                           // The web page replaces this form but stays on the back
                                           // stack, so going back from it returns here.
                                           transaction.replace(R.id.frameContent, fragment);
                                           transaction.addToBackStack(null);
                                           transaction.commit();



                                       }
                                   }else{
                                       // A non-3DS failure is logged as a warning and its gateway
                                       // description is shown. Closing the dialog leaves the
                                       // screen.
                                       CallManager.SendLogToServer sendLog = new CallManager.SendLogToServer("Pagamento non andato a buon fine per "+transactionErrorDescription,"warning");
                                       sendLog.execute();
                                       AlertComunicazione(transactionErrorDescription);
                                   }

                               }
                           }



                       }else{
                           // The error code was "0" but no payload came back, so there is nothing
                           // to evaluate.
                           AlertComunicazione("Errore durante la gestione del pagamento");
                       }

                   }else{
                       AlertComunicazione(jsonObjectErrors != null ? jsonObjectErrors.optString("description") : "Errore durante la gestione del pagamento");
                   }

            }

            // Network or HTTP failure: the message is shown, but the screen is not left as it is
            // in AlertComunicazione.
            @Override
            public void onError(String message) {
                Alert.AlertAggiornamentoDati(getActivity(), message);
                ((Camst_Activity_Main)getActivity()).hideSpinner();
            }
        },Engine.getContext(), body, header,  Engine.SubmitPaymentGestPay);

    }

    /**
     * Shows a dialog that cannot be cancelled. Its OK button always triggers back navigation, so
     * every message shown here ends with leaving this screen.
     */
    public void AlertComunicazione(String result) {
        (new MaterialDialog.Builder(getActivity())
                .content(result)
                .cancelable(false)
                .onPositive((dialog,  which) -> {

                    dialog.dismiss();
                    getActivity().onBackPressed();

                })

                .positiveText(getResources().getString(R.string.ok)))
                .show();

    }


    /**
     * Logs completion, then waits for OK before checking the payment, so the details lookup starts
     * only after the user confirms. The parameter hides the paymentMethod field.
     */
    public void AlertComunicazioneConfermato(String result, String paymentMethod) {
        CallManager.SendLogToServer sendLog = new CallManager.SendLogToServer("Pagamento completato su "+"Axerve","info");
        sendLog.execute();
        (new MaterialDialog.Builder(getActivity())
                .content(result)
                .cancelable(false)
                .onPositive((dialog, which) -> {

                    dialog.dismiss();
                    getDetailsPayment(paymentID, paymentMethod);

                })

                .positiveText(getResources().getString(R.string.ok)))
                .show();

    }

    /**
     * Fetches the payment state from Engine.DetailsPaymentGestPay with numero appended, using an
     * apikey header. Both transactionResult and transactionState must pass before any follow-up
     * runs. The success log is sent as soon as a payload exists, before those checks.
     */
    public void getDetailsPayment(String numero, String methodCart){

        Map<String, String> header = new HashMap<>();

        header.put("Authorization", "apikey "+Engine.KeyGestPay);

        ((Camst_Activity_Main)getActivity()).showSpinner();

        CallManager.getDetailsPayment(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject object = new JSONObject(result);

                    if(object.optJSONObject("payload") != null){
                        String transactionResult = object.optJSONObject("payload").optString("transactionResult");

                        String status = object.optJSONObject("payload").optString("transactionState");

                        CallManager.SendLogToServer sendLog = new CallManager.SendLogToServer("Pagamento andato a buon fine"+ " con "+methodCart,"info");
                        sendLog.execute();


                        if(Engine.checkPaymentResult(transactionResult) && Engine.checkPaymentStatus(status)){

                            // Top-up chain, traced: new token, then cardReadOK(true,false), then
                            // writeCartaOk, then cardReadOK(false,false), then a receipt step or
                            // createInfoCardMovements directly.
                            if(fromRicarca){

                                MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                                    @Override
                                    public void onSuccess(String response) {


                                        cardReadOK(true, false,""+ Costanti.UtenteLoggato.getIdForCartaOk(), ""+Costanti.UtenteLoggato.getClient_codeForCartaOk(), response);

                                    }

                                    @Override
                                    public void onError(String message) {
                                        ((Camst_Activity_Main)getActivity()).hideSpinner();
                                        Alert.PopUP_Errore(message);
                                    }
                                });



                            }else {
                                // Take-away orders forward the raw details response string as
                                // paymentDetails.
                                sendCarrello(numero, result, methodCart);
                            }
                        }else{
                            ((Camst_Activity_Main) getActivity()).hideSpinner();
                            // A payload that fails either check is treated as cancelled. The user
                            // is sent back and a second log records the failure.
                            AlertComunicazione("Pagamento annullato");

                            CallManager.SendLogToServer sendLog2 = new CallManager.SendLogToServer("Pagamento errato"+ " con "+methodCart,"info");
                            sendLog2.execute();

                        }
                    }


                } catch (JSONException e) {
                    // An unparsable details response shows a generic error, which also leaves the
                    // screen.
                    AlertComunicazione("Errore durante la gestione del pagamento");

                }
            }

            @Override
            public void onError(String message) {

                ((Camst_Activity_Main)getActivity()).hideSpinner();
            }
        }, Engine.getContext(), header, Engine.DetailsPaymentGestPay+numero );





    }

    /**
     * Confirms the take-away order with Costanti.ordineEffettuato and the logged-in user,
     * authorised by the "Token" header. paymentDetails holds the raw details JSON text, not a
     * nested object.
     */
    public void sendCarrello(String numero, String jsonResult, String methodCart) {


        Map<String, String> header = new HashMap<>();
        Map<String, Object> body = new HashMap<>();


        body.put("status", 1);
        body.put("restaurantCode", ShopId);
        body.put("userId", Costanti.UtenteLoggato.getId());
        body.put("phone", Costanti.ordineEffettuato.getRecapitoTelefonico());

        JSONArray array = new JSONArray();

        // Each box becomes {itemCode,itemName}. If a put fails, the object is still added,
        // possibly empty.
        for (ItemBoxTakeAway item : Costanti.ordineEffettuato.getArraybox()) {
            JSONObject object = new JSONObject();
            try {
                object.put("itemCode", item.getCodiceArticolo());
                object.put("itemName", item.getTitolo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }


        body.put("items", array);
        body.put("orderDate", Costanti.ordineEffettuato.getDataRitiro());
        body.put("timeSlot", Costanti.ordineEffettuato.getFasciaOraria());
        // The stored total may use a comma, so for example "12,50" is sent as "12.50".
        body.put("totalPrice", Costanti.ordineEffettuato.getTotalePagato().replace(",", "."));
        body.put("paid", true);
        body.put("note", Costanti.ordineEffettuato.getNote());

        body.put("paymentID", numero);
        body.put("paymentDetails", jsonResult);
        body.put("paymentMethod", methodCart);


        header.put("Token", Costanti.Token);

        ((Camst_Activity_Main)getActivity()).showSpinner();

        CallManager.sendCarrello(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                // The selected take-away place and the cart are cleared on any successful HTTP
                // response, before the body is checked, so they are empty even when no order
                // object comes back.
                Costanti.LocaleTakeAway = null;
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                JSONObject object = null;
                Costanti.CartLunchBox.clear();
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {

                }


                if(object != null){
                    JSONObject order = object.optJSONObject("order");

                    if(order != null){
                        String orderCode = order.optString("orderCode");
                        // The order code and payment id are written into the shared order object,
                        // so later readers of Costanti.ordineEffettuato see them.
                        Costanti.ordineEffettuato.setCodiceEsito(orderCode);
                        Costanti.ordineEffettuato.setPaymentID(numero);




                        Fragment fragment = new Camst_Fragment_EsitoOrdine();

                        Bundle args = new Bundle();
                        // Take-away results pass empty amount and movement fields; only the card
                        // top-up result needs real values.
                        args.putString("importoC", "");
                        args.putString("importoT", "");
                        args.putString("importoS", "");
                        args.putString("MovementID", "");

                        fragment.setArguments(args);

                        FragmentManager manager = getFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.frameContent, fragment);
                        transaction.addToBackStack(null);
                        // The pop is queued before the replace is committed, so it runs first and
                        // drops the entry that brought this form in. Back navigation from the
                        // result therefore does not return to the card form.
                        manager.popBackStack();
                        transaction.commit();



                    }

                }
            }

            @Override
            public void onError(String message) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        }, Engine.getContext(), body, header, Engine.API_ConfOrdine);

    }

    /**
     * Charges the top-up to the card using parameters from
     * MethodManager.createParameterForWriteCartaOk (amount, promotions, paymentToken), sent to
     * Engine.CardCharge with a Bearer token. An empty "info" field means success and leads to a
     * second card read with the same token. Any other text is shown as the error.
     */
    public void writeCartaOk(boolean ricaricaDaStornare, double importoPromozioni, String token){


        JSONObject jsonObject = MethodManager.createParameterForWriteCartaOk(ricaricaDaStornare, amount, importoPromozioni, paymentToken);

        String authorization = "Bearer "+token;

        CallManager.getInfoCartaOk(new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                String description = null;
                int statusCode = 0;
                JSONObject response = null;
                try {
                    response = new JSONObject(result);
                } catch (JSONException e) {

                }

                if(response != null){

                    statusCode = response.optInt("status");

                    description = response.optString("info");

                    if(description.equals("")){


                            cardReadOK(false, ricaricaDaStornare, ""+Costanti.UtenteLoggato.getIdForCartaOk(), ""+Costanti.UtenteLoggato.getClient_codeForCartaOk(), token);
                    }else{
                        ((Camst_Activity_Main)getActivity()).hideSpinner();
                        Alert.AlertAggiornamentoDati(getActivity(), description);
                    }

                }

            }

            @Override
            public void onError(String message) {
                ((Camst_Activity_Main)getActivity()).hideSpinner();
            }
        }, authorization, jsonObject.toString(), Engine.CardCharge);



    }



    /**
     * Logs in to the receipt service and decides how the top-up continues. On code 0, production
     * non-Siaf builds register a fiscal receipt, while every other case records the movement
     * without one. A non-zero code runs cardReadOK(true,true): a read, a write flagged for
     * reversal, a second read, and finally refundPaymentGestPay. A parse error or network error
     * calls cardReadOK(false,true), which goes to the refund straight after the read.
     */
    public void doLoginMercurio(){

        Map <String, Object> body = new HashMap<>();
        Map <String, String> header = new HashMap<>();

        header.put("Authorization", "Basic "+ Costanti.mercurio_Authorization);
        body.put("action", "login");
        body.put("password", "YOUR_MERCURIO_PASSWORD");
        body.put("username", "app@merchant.example");


        CallManager.Mercurio_Login(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {


                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String token = jsonObject.optString("token");
                    int code = jsonObject.optInt("code");
                    String description = jsonObject.optString("description");

                    if(code != 0) {

                        MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                            @Override
                            public void onSuccess(String response) {

                                ((Camst_Activity_Main) getActivity()).hideSpinner();
                                cardReadOK(true, true, ""+Costanti.UtenteLoggato.getIdForCartaOk(), ""+Costanti.UtenteLoggato.getClient_codeForCartaOk(), response);
                            }

                            @Override
                            public void onError(String message) {

                            }
                        });

                        // The error popup is shown at once, while the token request above
                        // completes later.
                        Alert.PopUP_Errore(description);
                    }else {


                        if(Costanti.PagamentoAxerveProduction){
                            if(MethodsForVersion.isSiaf()){
                                createInfoCardMovements("","");
                            }else {


                                registraTransazioneMercurio(token);
                            }
                        }else{
                            createInfoCardMovements("","");
                        }

                    }

                } catch (JSONException ex) {


                    MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                        @Override
                        public void onSuccess(String response) {
                            cardReadOK(false, true, ""+Costanti.UtenteLoggato.getIdForCartaOk(), ""+Costanti.UtenteLoggato.getClient_codeForCartaOk(), response);
                        }

                        @Override
                        public void onError(String message) {

                        }
                    });

                }


            }

            @Override
            public void onError(String message) {

                MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        cardReadOK(false, true, ""+Costanti.UtenteLoggato.getIdForCartaOk(), ""+Costanti.UtenteLoggato.getClient_codeForCartaOk(), response);
                    }

                    @Override
                    public void onError(String message) {

                    }
                });


                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        }, Engine.getContext(), body, header, Engine.API_Mercurio_LOGIN);
    }


    /**
     * Registers a fiscal receipt for the top-up. It sends one sale line and one payment line for
     * the same amount, with the euro sign removed and commas turned into dots, so "€12,50" is sent
     * as "12.50". The device code comes from the selected place, or is "" when none is set. On
     * code 0, the receipt id and url go to createInfoCardMovements. The call goes through
     * CallManager.Mercurio_Login but targets Engine.API_Mercurio_Insert.
     */
    public void registraTransazioneMercurio(String token) {

        Map <String, Object> body = new HashMap<>();
        Map <String, String> header = new HashMap<>();

        header.put("Authorization", "Basic "+ Costanti.mercurio_Authorization);


        body.put("token", token );
        body.put("device_id", Costanti.LocaleSelezionato != null ? Costanti.LocaleSelezionato.getReceipt_alphacode() : "" );
        body.put("rt_fiscal_receipt_type_id", 1 );
        body.put("rt_fiscal_receipt_mode_id", 2 );
        body.put("lottery_code", "" );
        body.put("email", Costanti.UtenteLoggato.getEmail() );
        body.put("send_email", true );
        body.put("css_url", "https://www.receipts.example/style.css" );
        body.put("note", "Ricarica carta numero: "+Costanti.UtenteLoggato.getOk_card_code() );


        JSONArray arrayLines = new JSONArray();
        JSONObject objectLines = new JSONObject();
        try {
            objectLines.put("description", "Ricarica borsellino");
            objectLines.put("vat_percent", 10);
            objectLines.put("exemption_nature", "");
            objectLines.put("quantity", 1);
            objectLines.put("price", amount.replace("\u20ac","").replace(",", "."));
            arrayLines.put(objectLines);
        } catch (JSONException e) {

            e.printStackTrace();
        }


        body.put("lines", arrayLines );

        JSONArray arrayPayments = new JSONArray();
        JSONObject objectPayments = new JSONObject();
        try {


            objectPayments.put("rt_fiscal_receipt_payment_type_id", 2);
            objectPayments.put("description", "Carta di credito");
            objectPayments.put("quantity", 1);
            objectPayments.put("amount", amount.replace("\u20ac","").replace(",", "."));
            arrayPayments.put(objectPayments);
        } catch (JSONException e) {

            e.printStackTrace();
        }


        body.put("payments", arrayPayments );


        CallManager.Mercurio_Login(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String description = jsonObject.optString("description");
                    // A non-zero code stops the chain with a popup, so no movement is recorded for
                    // this top-up.
                    if(code != 0){
                        Alert.PopUP_Errore(description);
                    }else{

                        JSONObject data = jsonObject.optJSONObject("data");

                        if(data != null){
                            JSONObject rt_fiscal_receipt = data.optJSONObject("rt_fiscal_receipt");

                            if(rt_fiscal_receipt != null){
                               String id = rt_fiscal_receipt.optString("id");
                               String url = rt_fiscal_receipt.optString("url");

                                createInfoCardMovements(url,id);
                            }

                        }

                    }
                } catch (JSONException ex) {

                }
            }

            @Override
            public void onError(String message) {

                ((Camst_Activity_Main)getActivity()).hideSpinner();
                Alert.PopUP_Errore(message);
            }
        }, Engine.getContext(), body, header, Engine.API_Mercurio_Insert);
    }


    /**
     * Reads the card and then branches on the two flags. If callWriteCartaOk is set, it gets a
     * fresh token and writes the charge. Otherwise, ricaricaDaStornare leads to a refund, and
     * without it the flow goes to the receipt login or straight to the movement record.
     */
    public void cardReadOK(boolean callWriteCartaOk, boolean ricaricaDaStornare, String customerId, String user, String token){

        // Computed once before the read and captured by the callbacks. parseDouble needs the
        // dot-decimal amount, such as "12.00", which onCreateView produces for integer inputs.
        double importoPromozioni = MethodManager.getPromozioniAttivePerPuntoVendita(Double.parseDouble(amount));

        MethodManager.cardReadOK(customerId, user, token, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                if(callWriteCartaOk){
                    MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                        @Override
                        public void onSuccess(String response) {

                            writeCartaOk(ricaricaDaStornare,importoPromozioni, response);
                        }

                        @Override
                        public void onError(String message) {
                            ((Camst_Activity_Main)getActivity()).hideSpinner();
                            Alert.PopUP_Errore(message);
                        }
                    });



                }else{
                    if (ricaricaDaStornare) {
                        refundPaymentGestPay(paymentID ,amount);
                    } else {

                        // The receipt login runs only when MethodsDate.enableLoginMercurio()
                        // allows it; otherwise the movement is recorded without receipt data.
                        if(MethodsDate.enableLoginMercurio())
                            doLoginMercurio();
                        else
                            createInfoCardMovements("","");
                    }
                }
            }

            @Override
            public void onError(String message) {

                ((Camst_Activity_Main)getActivity()).hideSpinner();
            }
        });

    }

    /**
     * Asks the gateway to refund paymentId for the given amount in EUR, with commas turned into
     * dots, using the apikey header and Engine.RefundPayment. The raw response text is shown
     * whether it succeeds or fails. The amount parameter hides the field.
     */
    public void refundPaymentGestPay(String paymentId, String amount){


        Map<String, String> header = new HashMap<>();
        Map<String, Object> body = new HashMap<>();


        body.put("shopLogin", Engine.Shoplogin);
        body.put("paymentID", paymentId);
        body.put("amount", amount.replace(",", "."));
        body.put("currency", "EUR");

        header.put("Authorization", "apikey "+Engine.KeyGestPay);

        ((Camst_Activity_Main)getActivity()).showSpinner();

        CallManager.sendCarrello(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {


                ((Camst_Activity_Main)getActivity()).hideSpinner();
                Alert.AlertAggiornamentoDati(getActivity(), result);


            }

            @Override
            public void onError(String message) {
                Alert.AlertAggiornamentoDati(getActivity(), message);
                ((Camst_Activity_Main)getActivity()).hideSpinner();
            }
        },Engine.getContext(), body, header,  Engine.RefundPayment);


    }

    /**
     * Records the top-up as a "charge" movement on the card in Costanti.card. url and id are ""
     * when no receipt was issued, and id is sent as fiscalID. The spinner shown here is hidden by
     * startMethodApi's callbacks.
     */
    public void createInfoCardMovements(String url, String id){


        Map<String, String> header = new HashMap<>();
        Map<String, Object> body = new HashMap<>();

        body.put("status", 1);
        body.put("userId", Costanti.UtenteLoggato.getId());
        body.put("clientId", Costanti.UtenteLoggato.getClient_code());
        body.put("okCardCode", Costanti.card.getCodiceTessera());
        body.put("circuit", Costanti.card.getCCircuito());
        body.put("movementNumber", Costanti.card.getMovNr());
        body.put("movementTime", MethodsDate.getNewStringFormat("yyyy-MM-dd HH:mm:ss", 0));
        body.put("movementType", "charge");
        body.put("chargeMethods", "creditCard");
        body.put("restaurantCode", Costanti.codiceLocaleRicarica);
        // Amount to number and back: "€12,50" becomes "12.50", then 12.5, then "12.5".
        body.put("creditValue", ""+Double.parseDouble(amount.replace("\u20ac", "").replace(",", ".")));
        body.put("ticketValue", "0.00");
        body.put("discountValue", "0.00");
        // Card balances are stored in cents
        body.put("ticketBalance", (Double.parseDouble(""+Costanti.card.getCreditT())) / 100);
        body.put("creditBalance", (Double.parseDouble(""+Costanti.card.getCreditC()) / 100));
        body.put("discountBalance", (Double.parseDouble(""+Costanti.card.getCreditS())) / 100);

        body.put("paymentID", paymentID);
        body.put("fiscalID", id);

        header.put("Token", Costanti.Token);


        ((Camst_Activity_Main)getActivity()).showSpinner();
        // The receipt url and id are passed separately, so the result screen can get them after
        // the movement call.
        startMethodApi(header, body, Engine.API_OK_Movement, url, id);

    }

    /**
     * Posts the movement and moves on to the result screen. It moves on when movementId is
     * non-empty, and also when the response has no "errors" object. Only an "errors" object or an
     * unparsable body stops the flow with an alert.
     */
    public void startMethodApi(Map<String, String> header, Map<String, Object> body, String method, String urlReceipt, String receiptId){

        CallManager.sendCarrello(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(jsonObject != null){

                    String movementId = jsonObject.optString("movementId");
                    if(!movementId.isEmpty()) {
                        esitoRicaricaConCartaDiCredito(urlReceipt, receiptId);

                    }else{

                        JSONObject object = jsonObject.optJSONObject("errors");
                        if(object != null){
                            Alert.AlertAggiornamentoDati(getActivity(), object.toString());
                            ((Camst_Activity_Main) getActivity()).hideSpinner();
                        }else{
                            esitoRicaricaConCartaDiCredito(urlReceipt, receiptId);
                        }


                    }
                }else{
                    Alert.AlertAggiornamentoDati(getActivity(), result);
                    ((Camst_Activity_Main) getActivity()).hideSpinner();
                }
            }

            @Override
            public void onError(String message) {
                Alert.AlertAggiornamentoDati(getActivity(), message);
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        }, Engine.getContext(), body, header, method);

    }

    /**
     * Shows the top-up result with the receipt url and id, which are empty when no receipt was
     * made.
     */
    public void esitoRicaricaConCartaDiCredito(String urlReceipt, String receiptId){

        Fragment fragment = new Camst_Fragment_CartaOk_EsitoRicarica();

        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();



        Bundle bundle = new Bundle();
        bundle.putString("url", urlReceipt);
        bundle.putString("id", receiptId);


        fragment.setArguments(bundle);
        transaction.replace(R.id.frameContent, fragment);
        transaction.addToBackStack(null);
        // As in sendCarrello, the pop is queued before the commit, so back navigation from the
        // result skips the payment form.
        manager.popBackStack();
        transaction.commit();
    }





}
