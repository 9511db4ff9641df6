/*
 * Shows the details of one past take-away order and lets the user cancel it. The order is taken
 * from the shared list Costanti.structListOrders, at the index passed in the "position" argument.
 * onCreateView appends one row per field to ln_dati, and adds the cancel row only while the
 * order's status is "1". Cancelling always ends in AnnullaOrdine, which marks the order with
 * status 0. Orders with no paymentID go there directly. Orders paid with the loaded card go
 * through getCardMovement, createInfoCardMovements, startMethodApi, cardReadOK and writeCartaOk.
 * Other payments go through getDetailsPayment and then a refund or a delete. Each network step
 * shows the activity spinner and hides it on error.
 */
package it.wiz.camst.app.Fragment.TakeAway;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.BoxOrdered;
import it.wiz.camst.app.Beans.ItemPersonalOrders;
import it.wiz.camst.app.Beans.item_movements;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every step reads the order through Costanti.structListOrders.get(position), so the list must not
 * be reordered or shortened while this fragment or its pending callbacks are alive.
 */
public class Camst_Fragment_DettaglioStroricoOrdine extends  Fragment{

    /**
     * Root view built in onCreateView and returned as the fragment's content.
     */
    View view;
    /**
     * Cancel row, kept as a field so that AnnullaOrdine's success callback can hide it after the
     * order is cancelled.
     */
    View itemAnnulla;
    /**
     * statoOrdine stays GONE until a cancellation succeeds, and then shows the "order deleted"
     * text.
     */
    TextView statoOrdine, labelVuoto, header;
    LinearLayout ln_dati;
    /**
     * Index into Costanti.structListOrders. The click handler, findMovementsElements and
     * cardReadOK all read it, so every step of a cancellation works on the same order.
     */
    int position;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's own layout parameters apply only once the
        // fragment container attaches it.
        view = Engine.getLayoutInflater().inflate(R.layout.layout_storico_dettaglio,null);
        ((Camst_Activity_Main)getActivity()).StartFirebaseLog("","TakeAway");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        ((Camst_Activity_Main)getActivity()).SetTextTitle(getString(R.string.titolo_dettaglio).toUpperCase());
        header = view.findViewById(R.id.textView66);
        labelVuoto = view.findViewById(R.id.textView44);
        statoOrdine = view.findViewById(R.id.textView61);
        ln_dati = view.findViewById(R.id.ln_dati);
        statoOrdine.setVisibility(View.GONE);
        // The fragment must be created with an arguments Bundle; if the "position" key is missing,
        // getInt returns 0 and the first order is shown.
        position = getArguments().getInt("position");

        // In the Tavolamica variant the status label and header take the dark orange tint with
        // white text. The key labels and the total below are recoloured the same way.
        if(MethodsForVersion.isTavolamica()) {
            statoOrdine.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            statoOrdine.setTextColor(getResources().getColor(R.color.clr_white));
            header.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            header.setTextColor(getResources().getColor(R.color.clr_white));
        }

        //Mi creo la view con i dati
        LayoutInflater mInflater = Engine.getLayoutInflater();
        // Rows are inflated with the activity's own inflater, so they pick up the activity theme.
        mInflater = LayoutInflater.from(getActivity());

        // A null entry at this index shows the empty label instead of the data. The index itself
        // must still be inside the list, or get throws before this check.
        if(Costanti.structListOrders.get(position) == null){
            ln_dati.setVisibility(View.GONE);
            labelVuoto.setVisibility(View.VISIBLE);
        }else {
            labelVuoto.setVisibility(View.GONE);
            ln_dati.setVisibility(View.VISIBLE);

            String nOrdine = getResources().getString(R.string.n_ordine) + " " + Costanti.structListOrders.get(position).getOrderCode();
            header.setText(nOrdine);

            // Adds one row per ordered item, in list order, showing only the item name. An order
            // with no items goes straight to the total row.
            for (int i = 0; i < Costanti.structListOrders.get(position).getItems().size(); i++) {
                BoxOrdered boxOrdered = Costanti.structListOrders.get(position).getItems().get(i);
                // Inflating with attachToRoot false lets ln_dati supply the layout params while
                // addView controls the insertion order.
                View pos = mInflater.inflate(R.layout.item_box_ordinato, ln_dati, false);
                TextView value = pos.findViewById(R.id.textView12);
                value.setText(boxOrdered.getItemName());
                ln_dati.addView(pos);
            }

            View pos = mInflater.inflate(R.layout.item_totale_ordinato, ln_dati, false);
            TextView value = pos.findViewById(R.id.textView12);
            if (MethodsForVersion.isTavolamica()) {
                value.setTextColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
            }
            // The total is stored as a string and parsed with a dot decimal separator, then
            // printed with two decimals in the default locale. For example "12.5" becomes "12.50",
            // or "12,50" under an Italian locale; a non-numeric value throws
            // NumberFormatException.
            value.setText(String.format("%.2f", Double.parseDouble(Costanti.structListOrders.get(position).getTotalPrice())));
            ln_dati.addView(pos);

            //Data ordine
            pos = mInflater.inflate(R.layout.item_info_ordine, ln_dati, false);
            TextView key = pos.findViewById(R.id.textView60);
            value = pos.findViewById(R.id.textView12);
            key.setText(getResources().getString(R.string.data_prenota));
            if (MethodsForVersion.isTavolamica()) {
                key.setTextColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
            }
            // The creation date is converted to display form by MethodsDate.ConvertiDataOrdini.
            value.setText(MethodsDate.ConvertiDataOrdini(Costanti.structListOrders.get(position).getCreationDate()));
            ln_dati.addView(pos);

            //Locale di ritiro
            pos = mInflater.inflate(R.layout.item_info_ordine, ln_dati, false);
            key = pos.findViewById(R.id.textView60);
            value = pos.findViewById(R.id.textView12);
            key.setText(getResources().getString(R.string.ritiro_locale));
            if (MethodsForVersion.isTavolamica()) {
                key.setTextColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
            }
            // The pickup location is composed as title, comma, address, city and post code, for
            // example T,A C P. The restaurant code must resolve through Engine.FindLocaleByCode,
            // which is called once for each part.
            String locale = Engine.FindLocaleByCode(Costanti.structListOrders.get(position).getRestaurantCode()).getTitle() + "," +
                    Engine.FindLocaleByCode(Costanti.structListOrders.get(position).getRestaurantCode()).getAddress() + " " +
                    Engine.FindLocaleByCode(Costanti.structListOrders.get(position).getRestaurantCode()).getCity() + " " +
                    Engine.FindLocaleByCode(Costanti.structListOrders.get(position).getRestaurantCode()).getPostCode();

            value.setText(locale);
            ln_dati.addView(pos);

            //Data ritiro
            pos = mInflater.inflate(R.layout.item_info_ordine, ln_dati, false);
            key = pos.findViewById(R.id.textView60);
            value = pos.findViewById(R.id.textView12);
            key.setText(getResources().getString(R.string.data_ora_ritiro));
            if (MethodsForVersion.isTavolamica()) {
                key.setTextColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
            }
            // The pickup row joins the converted pickup date and the stored time slot with ", ".
            String dataRitito = MethodsDate.ConvertiDataOrdini(Costanti.structListOrders.get(position).getDate()) + ", " + Costanti.structListOrders.get(position).getTimeSlot();
            value.setText(dataRitito);
            ln_dati.addView(pos);

            //Tipologia pagamento
            pos = mInflater.inflate(R.layout.item_info_ordine, ln_dati, false);
            key = pos.findViewById(R.id.textView60);
            value = pos.findViewById(R.id.textView12);
            key.setText(getResources().getString(R.string.payment_type));
            if (MethodsForVersion.isTavolamica()) {
                key.setTextColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
            }
            // The order of the checks decides the label. An empty paymentID means payment at the
            // till, whatever the method. Otherwise the two named wallet methods are matched
            // case-insensitively. Anything else is the loaded card when its card code equals the
            // paymentID, and a generic credit card otherwise.
            if(Costanti.structListOrders.get(position).getPaymentID().equals("")){
                value.setText(getResources().getString(R.string.in_cassa));
            }else if(Costanti.structListOrders.get(position).getPaymentMethod().toLowerCase().equals("satispay")){
                value.setText("Satispay");
            }else if(Costanti.structListOrders.get(position).getPaymentMethod().toLowerCase().equals("paypal")){
                value.setText("Paypal");
            }else{
                // With no card loaded, every non-wallet payment is shown as a credit card.
                if (Costanti.card != null) {
                    if (Costanti.structListOrders.get(position).getPaymentID().equals(Costanti.card.getCodiceTessera())) {
                        value.setText(getResources().getString(R.string.cartaok));
                    } else {
                        value.setText(getResources().getString(R.string.cart_credito));
                    }
                } else {
                    value.setText(getResources().getString(R.string.cart_credito));
                }
            }
            ln_dati.addView(pos);

            //Note
            pos = mInflater.inflate(R.layout.item_info_ordine, ln_dati, false);
            key = pos.findViewById(R.id.textView60);
            value = pos.findViewById(R.id.textView12);
            if (MethodsForVersion.isTavolamica()) {
                key.setTextColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
            }
            // The notes row is inflated every time but only added when the note is non-empty, so
            // getNote must not return null.
            if (!Costanti.structListOrders.get(position).getNote().equals("")) {
                key.setText(getResources().getString(R.string.note));
                value.setText(Costanti.structListOrders.get(position).getNote());
                ln_dati.addView(pos);
            }


            // The cancel row is always built and wired, but it becomes visible only through the
            // status check below.
            itemAnnulla = mInflater.inflate(R.layout.item_annulla_ordine, ln_dati, false);
            TextView annulla = itemAnnulla.findViewById(R.id.textView9);
            if (MethodsForVersion.isTavolamica()) {
                annulla.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            }
            annulla.setOnClickListener(vs -> {


                // checkDataRitiro is evaluated once per branch. A result of -1 asks for
                // confirmation, 1 shows the refusal popup, and 0 defers to CompareDate. Any other
                // value does nothing.
                if(MethodsDate.checkDataRitiro(Costanti.structListOrders.get(position).getDate()) == -1){
                    ConfermaAnnullamento(position);
                }

                if(MethodsDate.checkDataRitiro(Costanti.structListOrders.get(position).getDate()) == 1){
                    PopUpNoEliminazione();
                }

                if(MethodsDate.checkDataRitiro(Costanti.structListOrders.get(position).getDate()) == 0){
                    // On a 0 result, cancelling is allowed only when CompareDate finds the current
                    // time inside the booking window.
                    if(CompareDate() == 0){
                        ConfermaAnnullamento(position);
                    }else{
                        PopUpNoEliminazione();
                    }
                }

            });

            // Only status "1" gets the cancel row. AnnullaOrdine sets the local status to "0", so
            // reopening the details after a cancellation hides it.
            if (Costanti.structListOrders.get(position).getStatus().equals("1")) {
                ln_dati.addView(itemAnnulla);
            }
        }

        return view;
    }

    /**
     * Asks for confirmation, then chooses the reversal path from the order's paymentID. The path
     * must match the way the order was paid, because each path calls a different backend.
     */
    public void ConfermaAnnullamento(int position){
        new MaterialDialog.Builder(getActivity())
                .content(R.string.eliminazione_ordine)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();

                    // An order with no paymentID had no prepayment, so only the order status is
                    // updated.
                    if (Costanti.structListOrders.get(position).getPaymentID().equals("")) {
                        AnnullaOrdine(Costanti.structListOrders.get(position), position);
                    }else{

                        if (Costanti.card != null) {
                            // A loaded card without a card code cannot match the paymentID, so the
                            // order is handled as a gateway payment.
                            if(Costanti.card.getCodiceTessera() != null){
                                if (Costanti.structListOrders.get(position).getPaymentID().equals(Costanti.card.getCodiceTessera())) {
                                    //Funzione che fa l'annullamento della carta
                                    getCardMovement();
                                } else {
                                    //Funzione che fa l'annullamento con gestpay
                                    getDetailsPayment(Costanti.structListOrders.get(position).getPaymentID(), position, Costanti.structListOrders.get(position).getTotalPrice());
                                }
                            }else{
                                getDetailsPayment(Costanti.structListOrders.get(position).getPaymentID(), position, Costanti.structListOrders.get(position).getTotalPrice());
                            }

                        } else {
                            //Funzione che fa l'annullamento con gestpay
                            getDetailsPayment(Costanti.structListOrders.get(position).getPaymentID(), position, Costanti.structListOrders.get(position).getTotalPrice());
                        }
                    }
                }).onNegative((dialog, which) -> {
            // Declining only closes the dialog; nothing is sent.
            dialog.dismiss();
        })
                .positiveColor(MethodsForVersion.getColorForPositiveButton(getActivity()))
                .negativeColor(MethodsForVersion.getColorForPositiveButton(getActivity()))
                .positiveText(getString(R.string.conferma).toUpperCase())
                .negativeText(getString(R.string.bt_annulla).toUpperCase())
                .show();
    }

    /**
     * Information-only dialog with a single button, shown when the pickup time no longer allows
     * cancellation.
     */
    public void PopUpNoEliminazione(){
        new MaterialDialog.Builder(getActivity())
                .content(R.string.no_eliminazione)
                .negativeColor(getResources().getColor(R.color.clr_arancio))
                .negativeText(getString(R.string.conferma).toUpperCase())
                .show();
    }

    /**
     * Returns 0 only when the current time is strictly between the take-away booking start and end
     * times; otherwise it returns 1, including when no schedule is found. The check is a string
     * comparison of HH:mm values, which matches time order only when the stored times are
     * zero-padded in 24-hour form too. For example, with start "11:00" and end "14:00", "12:30"
     * gives 0, while "14:00" exactly or "10:59" gives 1.
     */
    public int CompareDate(){
        int flag = 1;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String formattedDate;
        // findOrariTakeAway is called again for each bound, so both bounds come from separate
        // lookups.
        if(MethodsDate.findOrariTakeAway() == null){
            return  flag;
        }else {
            formattedDate = df.format(Calendar.getInstance().getTime());
            String orario_fine_prenotazione = MethodsDate.findOrariTakeAway().getOraFinePrenotazione();
            String orario_inizio_prenotazione = MethodsDate.findOrariTakeAway().getOraInizioPrenotazione();

            if(formattedDate.compareTo(orario_fine_prenotazione) < 0) {
                if(formattedDate.compareTo(orario_inizio_prenotazione) > 0) {
                    flag = 0;
                }
            }

        }
        return flag;
    }

    /**
     * Final step of every cancellation path. On success it shows the deleted label, sets the local
     * copy's status to "0" and hides the cancel row, so the list stays consistent with the server
     * without a reload. On error only the spinner is hidden, and the order keeps its status.
     */
    public void AnnullaOrdine(ItemPersonalOrders ordine, final int position){
        /*Annulla l'ordine impostandone lo status a 0*/
        Map<String, String> Headers = new HashMap<String, String>();
        Map<String, Object> Params = new HashMap<>();

        // Status 0 is the cancelled state sent to the order confirmation endpoint, together with
        // the keys that identify the order and its owner.
        Params.put("status", 0);
        Params.put("orderCode", ordine.getOrderCode());
        Params.put("restaurantCode",ordine.getRestaurantCode());
        Params.put("userId", Costanti.UtenteLoggato.getId());

        Headers.put("Token", Costanti.Token);
        Headers.put("Content-Type", "application/json");

        ((Camst_Activity_Main) getActivity()).showSpinner();

        // The request goes out as a POST through CallManager.sendCarrello, with Params as the JSON
        // body and Headers as the request headers.
        CallManager.sendCarrello(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                statoOrdine.setVisibility(View.VISIBLE);
                statoOrdine.setText(getResources().getString(R.string.ordine_eliminato).toUpperCase());
                // Updates the shared list entry, so other screens that read
                // Costanti.structListOrders see the cancellation.
                Costanti.structListOrders.get(position).setStatus("0");
                itemAnnulla.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        }, Engine.getContext(), Params, Headers, Engine.API_ConfOrdine);
    }

    /**
     * Used when the gateway transaction is not in a refundable state: the payment is deleted
     * instead of refunded. Only on success is the order itself cancelled; on error the spinner is
     * hidden and the order is left unchanged.
     */
    public void deletePaymentGestPay(String paymentID, final int position) {

        Map<String,String> Headers = new HashMap<>();
        Map<String ,Object> Params = new HashMap<>();

        Params.put("shopLogin",Engine.Shoplogin);
        Params.put("paymentID",paymentID);

        Headers.put("Authorization", "apikey "+Engine.KeyGestPay);

        ((Camst_Activity_Main)getActivity()).showSpinner();

        CallManager.sendCarrello(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                AnnullaOrdine(Costanti.structListOrders.get(position), position);
            }

            @Override
            public void onError(String error) {
                ((Camst_Activity_Main)getActivity()).hideSpinner();

            }
        }, Engine.getContext(), Params, Headers, Engine.DeletePayment);
    }

    /**
     * Refunds the full order total. A comma decimal separator is turned into a dot, so "12,50" is
     * sent as "12.50", always in EUR. As with the delete path, AnnullaOrdine runs only after the
     * gateway accepts the request.
     */
    public void refundPaymentGestPay(String paymentID, final int position, String Price) {

        Map<String,String> Headers = new HashMap<>();
        Map<String ,Object> Params = new HashMap<>();

        Params.put("shopLogin",Engine.Shoplogin);
        Params.put("paymentID",paymentID);
        Params.put("amount",Price.replace(",", "."));
        Params.put("currency","EUR");

        Headers.put("Authorization", "apikey "+Engine.KeyGestPay);

        ((Camst_Activity_Main)getActivity()).showSpinner();

        CallManager.sendCarrello(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                AnnullaOrdine(Costanti.structListOrders.get(position), position);
            }

            @Override
            public void onError(String error) {
                ((Camst_Activity_Main)getActivity()).hideSpinner();

            }
        }, Engine.getContext(), Params, Headers, Engine.RefundPayment);
    }

    /**
     * Fetches the gateway record for the paymentID, which is appended to the details URL. The
     * payload's transactionState, checked by Engine.checkPaymentStatus, decides between refund
     * (true) and delete (false). If the response has no payload object or is not valid JSON, no
     * further call is made.
     */
    public void getDetailsPayment(String paymentID, final int position, String Price){
        Map<String ,String> Headers = new HashMap<String, String>();

        Headers.put("Authorization", "apikey "+Engine.KeyGestPay);

        ((Camst_Activity_Main)getActivity()).showSpinner();

        CallManager.getDetailsPayment(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = null;
                JSONObject payload = null;
                try {
                    json = new JSONObject(result);
                    if (json.optJSONObject("payload") != null) {

                        payload = json.optJSONObject("payload");

                        String stato = payload.optString("transactionState");
                        if(Engine.checkPaymentStatus(stato)) {

                            refundPaymentGestPay(paymentID, position , Price);

                        } else{

                            deletePaymentGestPay(paymentID, position);
                        }

                    }
                }catch (JSONException e) {
                }
            }

            @Override
            public void onError(String error) {
                ((Camst_Activity_Main)getActivity()).hideSpinner();

            }
        }, Engine.getContext(), Headers, Engine.DetailsPaymentGestPay + paymentID);
    }

    /**
     * Writes the reversed amounts back to the card as integer cents. Each decimal string is
     * scaled, so "3,50" becomes 350. That value is added to the matching balance, so a credit of
     * 1000 plus "2,00" becomes "1200". The movement number is increased by one. On success with an
     * empty "info" field the card is read again with FirstTime false, which then cancels the
     * order.
     */
    public void writeCartaOk(item_movements card_movement, final String bearerToken) {
        int importo_ticket = (int) Math.round(Double.parseDouble(card_movement.getTicketValue().replace(",", ".")) * 100);
        int importo_credito = (int) Math.round(Double.parseDouble(card_movement.getCreditValue().replace(",", ".")) * 100);
        int importo_sconto = (int) Math.round(Double.parseDouble(card_movement.getDiscountValue().replace(",", ".")) * 100);

        String new_credit_c = "" + Integer.parseInt("" + (Costanti.card.getCreditC() + importo_credito));
        String new_credit_t = "" + Integer.parseInt("" + (Costanti.card.getCreditT() + importo_ticket));
        String new_credit_s = "" + Integer.parseInt("" + (Costanti.card.getCreditS() + importo_sconto));
        String mov_nr = (Costanti.card.getMovNr() + 1) + "";

        String params = MethodManager.getParamsWriteCartaOk("" + Costanti.UtenteLoggato.getIdForCartaOk(), Costanti.cCompany, new_credit_c, new_credit_t, new_credit_s, mov_nr);
        // The card service expects the token from createTokenForSerenissima with a Bearer prefix.
        String bearerTokenSerenissima = "Bearer " + bearerToken;

        CallManager.getInfoCartaOk(new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                JSONObject json = null;

                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {

                }

                if (json != null) {
                    json.optInt("status");
                    String info = json.optString("info");

                    // A non-empty "info" field stops the chain here: the spinner is already hidden
                    // and the order is not cancelled.
                    if (info.equals("")) {
                        cardReadOK(false, card_movement, "" + Costanti.UtenteLoggato.getIdForCartaOk(), "" + Costanti.UtenteLoggato.getClient_codeForCartaOk(), bearerToken);
                    }

                }
            }

            @Override
            public void onError(String error) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        }, bearerTokenSerenissima, params, Engine.CardWrite);

    }

    /**
     * Reads the card data and then continues according to FirstTime. On the first read (true) a
     * new token is requested and the balances are written. On the read after the write (false) the
     * order at the field position is cancelled. On error an alert shows the server message, or a
     * fixed text when the message is empty.
     */
    public void cardReadOK(boolean FirstTime, final item_movements card_movement, String userID, String clientID, final String bearerToken) {
        MethodManager.cardReadOK(userID, clientID, bearerToken, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                // The write needs its own fresh token, requested after the read completes, rather
                // than reusing the token passed in.
                if (FirstTime) {
                    MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            writeCartaOk(card_movement, result);
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                } else {
                    AnnullaOrdine(Costanti.structListOrders.get(position), position);
                }
            }

            @Override
            public void onError(String error) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                Alert.AlertComunicazione(getActivity(), "", error.isEmpty() ? "Errore lettura dati carta" : error);
            }
        });
    }

    /**
     * Loads the user's card movements to find the one that paid this order. The query carries the
     * user id and an MD5 of Costanti.Token2 joined with that id, and the request sends the session
     * token header.
     */
    public void getCardMovement() {
        Map<String, String> Headers = new HashMap<String, String>();
        Headers.put("Token", Costanti.Token);
        ((Camst_Activity_Main) getActivity()).showSpinner();
        CallManager.getDetailsPayment(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ArrayList<item_movements> movements = new ArrayList<>();
                JSONArray array = null;
                try {
                    array = new JSONArray(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the response is not a JSON array, the list stays empty, no movement is found
                // and the error alert below is shown.
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json_movement_app = array.optJSONObject(i);
                        item_movements movements_app = new item_movements(json_movement_app);
                        movements.add(movements_app);
                    }
                }
                // Without the original movement there is nothing to reverse, so the chain stops
                // with an alert.
                item_movements card_movement = findMovementsElements(movements);
                if (card_movement != null) {
                    createInfoCardMovements(card_movement);
                } else {
                    ((Camst_Activity_Main) getActivity()).hideSpinner();
                    Alert.AlertAggiornamentoDati(getActivity(), "Errore in fase di annullamento ordine");
                }
            }

            @Override
            public void onError(String error) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        }, Engine.getContext(), Headers, Engine.API_CardMovement + "?userId=" + Costanti.UtenteLoggato.getId() + "&code=" + MethodManager.md5(Costanti.Token2 + Costanti.UtenteLoggato.getId()));
    }

    /**
     * Returns the first movement whose takeAwayOrderCode equals the code of the displayed order,
     * or null when none does. Every movement must carry a non-null order code, since equals is
     * called on it.
     */
    public item_movements findMovementsElements(ArrayList<item_movements> movements) {
        item_movements card_movements = null;
        for (item_movements movements_app : movements) {
            if (movements_app.getTakeAwayOrderCode().equals(Costanti.structListOrders.get(position).getOrderCode())) {
                card_movements = movements_app;
                break;
            }

        }
        return card_movements;
    }

    /**
     * Records a "cancel" movement that carries the original movement's id and its three amounts.
     * It also sends the current card balances converted from cents, so 1250 is sent as 12.5. The
     * movement number is the current one; writeCartaOk is what increments it on the card.
     * paymentID is sent empty.
     */
    public void createInfoCardMovements(item_movements card_movements) {

        Map<String, String> Headers = new HashMap<String, String>();
        Map<String, Object> Params = new HashMap<String, Object>();

        Params.put("status", 1);
        Params.put("userId", Costanti.UtenteLoggato.getId());
        Params.put("clientId", Costanti.UtenteLoggato.getClient_code());
        Params.put("okCardCode", Costanti.card.getCodiceTessera());
        Params.put("circuit", Costanti.card.getCCircuito());
        Params.put("movementNumber", Costanti.card.getMovNr());
        Params.put("movementTime", MethodsDate.getNewStringFormat("yyyy-MM-dd HH:mm:ss", 0));
        Params.put("movementType", "cancel");
        Params.put("takeAwayOrderCode", card_movements.getTakeAwayOrderCode());
        Params.put("movementID", card_movements.getMovementID());
        Params.put("ticketValue", card_movements.getTicketValue());
        Params.put("creditValue", card_movements.getCreditValue());
        Params.put("discountValue", card_movements.getDiscountValue());
        Params.put("ticketBalance", (Double.parseDouble(Costanti.card.getCreditT() + "")) / 100);
        Params.put("creditBalance", (Double.parseDouble(Costanti.card.getCreditC() + "")) / 100);
        Params.put("discountBalance", (Double.parseDouble(Costanti.card.getCreditS() + "")) / 100);
        Params.put("paymentID", "");

        Headers.put("Token", Costanti.Token);
        ((Camst_Activity_Main) getActivity()).showSpinner();
        // The POST goes to the card movement endpoint through startMethodApi, which continues the
        // chain on success.
        startMethodApi(card_movements, Headers, Params, Engine.API_OK_Movement);
    }

    /**
     * Posts the movement record, then requests a fresh token and starts the first card read. The
     * spinner is hidden between these steps. If the token request fails, the chain stops silently
     * and the order is not cancelled.
     */
    public void startMethodApi(final item_movements card_movements, Map<String, String> Headers, Map<String, Object> Params, final String url) {
        CallManager.sendCarrello(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();

                MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        cardReadOK(true, card_movements, "" + Costanti.UtenteLoggato.getIdForCartaOk(), "" + Costanti.UtenteLoggato.getClient_codeForCartaOk(), result);
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }

            @Override
            public void onError(String error) {
                // A failed movement post shows the server error and ends the cancellation before
                // the card is touched.
                Alert.AlertAggiornamentoDati(getActivity(), error);
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        }, Engine.getContext(), Params, Headers, url);
    }
}
