/*
 * Shows the outcome of a take-away order that was just placed, read from the shared
 * Costanti.ordineEffettuato, and lets the user cancel it. onCreateView builds one row per box,
 * then rows for the total, booking date, pickup place, pickup time, payment type and notes, and
 * finally a cancel row that opens a confirmation dialog. Confirming starts a chain of asynchronous
 * calls chosen by how the order was paid: a pay-at-counter order is cancelled at once, a card
 * payment is first deleted or refunded on GestPay, and a CartaOk payment is credited back to the
 * card and then recorded as a cancel movement. Every branch ends in AnnullaOrdine, whose success
 * in ApiMethod switches the screen to the cancelled state. Amounts and the movement id come from
 * the fragment arguments, while the order, card, user and token come from Costanti.
 */
package it.wiz.camst.app.Fragment.TakeAway;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.ItemBoxTakeAway;
import it.wiz.camst.app.Beans.OrdineTAKEAWAY;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Camst_Fragment_EsitoOrdine extends Fragment {

    TextView header, labelVuoto, statoOrdine;
    LinearLayout ln_dati;
    /**
     * itemAnnulla is assigned only when an order is shown. esitoAnnullaOrdine hides it, and it can
     * only be reached from the click listener on that same row.
     */
    View view, itemAnnulla;

    /**
     * Refund amounts per card wallet (credit, ticket, discount) as decimal strings that may use a
     * comma separator. writeCartaOk and createInfoCardMovements normalise the separator before
     * use.
     */
    String importoC = "", importoT = "", importoS = "", MovementID = "";

    /**
     * Request codes passed to ApiMethod, which tells replies apart by them. ANNULLA_ORDINE (0)
     * also serves as the bypass value that the cancel button forwards down the chain.
     */
    int ANNULLA_ORDINE = 0, ANNULLA_DELETE_PAGAMENTO_GESTPAY = 1, ANNULLA_REFUND_PAGAMENTO_GESTPAY = 2, CALLER_STORNO_CARTAOK = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = Engine.getLayoutInflater().inflate(R.layout.layout_storico_dettaglio, null);

        header = view.findViewById(R.id.textView66);
        labelVuoto = view.findViewById(R.id.textView44);
        statoOrdine = view.findViewById(R.id.textView61);
        ln_dati = view.findViewById(R.id.ln_dati);


        // The caller must supply all four arguments. On the CartaOk path, replace is called on the
        // three amounts, so a missing key there would be a null string.
        importoC = getArguments().getString("importoC");
        importoT = getArguments().getString("importoT");
        importoS = getArguments().getString("importoS");
        MovementID = getArguments().getString("MovementID");

        statoOrdine.setVisibility(View.VISIBLE);
        statoOrdine.setText(getResources().getString(R.string.ordine_effettuato).toUpperCase());
        header.setBackgroundColor(getResources().getColor(R.color.clr_grey));
        header.setTextColor(getResources().getColor(R.color.clr_black));

        LayoutInflater inflate = Engine.getLayoutInflater();
        // The rows below are inflated with an inflater taken from the hosting activity.
        inflate = LayoutInflater.from(getActivity());

        if (MethodsForVersion.isTavolamica()) {
            statoOrdine.setBackgroundTintList(MethodsForVersion.getMarrone());
            statoOrdine.setTextColor(getResources().getColor(R.color.clr_white));
            header.setBackgroundTintList(MethodsForVersion.getMarrone());
            header.setTextColor(getResources().getColor(R.color.clr_white));
        }


        // With no order in Costanti there is nothing to list, so only the empty label is shown.
        if (Costanti.ordineEffettuato == null) {
            ln_dati.setVisibility(View.GONE);
            labelVuoto.setVisibility(View.VISIBLE);
        } else {

            labelVuoto.setVisibility(View.GONE);
            ln_dati.setVisibility(View.VISIBLE);

            header.setText(getResources().getString(R.string.n_ordine) + " " +Costanti.ordineEffettuato.getCodiceEsito());

            // Each box in the order gets one row, and that row shows only the box title.
            for (int i = 0; i < Costanti.ordineEffettuato.getArraybox().size(); i++) {

                ItemBoxTakeAway box = Costanti.ordineEffettuato.getArraybox().get(i);
                // prodotti inseriti nel box
                View itemBox = inflate.inflate(R.layout.item_box_ordinato, ln_dati, false);
                TextView titoloBox = itemBox.findViewById(R.id.textView12);

                titoloBox.setText(box.getTitolo());
                ln_dati.addView(itemBox);

            }

            View itemTotale = inflate.inflate(R.layout.item_totale_ordinato, ln_dati, false);
            TextView totale = itemTotale.findViewById(R.id.textView12);
            if (MethodsForVersion.isTavolamica())
                totale.setTextColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
            // The stored total may use a comma, so it is normalised before parsing. For example,
            // "12,5" becomes 12.5 and is formatted to two decimals; the decimal separator in the
            // output follows the default locale.
            totale.setText(String.format("%.2f", Double.parseDouble(Costanti.ordineEffettuato.getTotalePagato().replace(",", "."))));

            ln_dati.addView(itemTotale);

            View dataRitiro = inflate.inflate(R.layout.item_info_ordine, ln_dati, false);
            TextView titoloDataRitiro = dataRitiro.findViewById(R.id.textView60);
            TextView dataRitiroValue = dataRitiro.findViewById(R.id.textView12);

            titoloDataRitiro.setText(getResources().getString(R.string.data_prenota));
            if (MethodsForVersion.isTavolamica())
                titoloDataRitiro.setTextColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
            // The booking date is the order's dataprenotazione, converted by MethodsDate for
            // display.
            dataRitiroValue.setText(MethodsDate.ConvertiDataOrdini(Costanti.ordineEffettuato.getDataprenotazione()));
            ln_dati.addView(dataRitiro);

            View posizione = inflate.inflate(R.layout.item_info_ordine, ln_dati, false);
            TextView titoloPosizione = posizione.findViewById(R.id.textView60);
            TextView readTitoloPosizione = posizione.findViewById(R.id.textView12);

            titoloPosizione.setText(getResources().getString(R.string.ritiro_locale));
            if (MethodsForVersion.isTavolamica())
                titoloPosizione.setTextColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
            // The order stores its restaurant by title, so the full locale is looked up by that
            // title to show the name and the address.
            readTitoloPosizione.setText(Engine.FindLocaleByTitle(Costanti.ordineEffettuato.getLocaleSelezionato()).getTitle() + ", " + Engine.FindLocaleByTitle(Costanti.ordineEffettuato.getLocaleSelezionato()).getAddress());
            ln_dati.addView(posizione);


            View orarioRitiro = inflate.inflate(R.layout.item_info_ordine, ln_dati, false);
            TextView titoloOrarioRitiro = orarioRitiro.findViewById(R.id.textView60);
            TextView readTitoloOrarioRitiro = orarioRitiro.findViewById(R.id.textView12);

            titoloOrarioRitiro.setText(getResources().getString(R.string.data_ora_ritiro));
            if (MethodsForVersion.isTavolamica())
                titoloOrarioRitiro.setTextColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
            // The pickup day comes from the shared Costanti.BoxTakeAway, not from the order, while
            // the time slot comes from the order.
            readTitoloOrarioRitiro.setText(MethodsDate.ConvertiGiornoSelezionato(Costanti.BoxTakeAway.getDataBox()) + "\n" + Costanti.ordineEffettuato.getFasciaOraria());
            ln_dati.addView(orarioRitiro);

            View payment = inflate.inflate(R.layout.item_info_ordine, ln_dati, false);
            TextView titoloPayment = payment.findViewById(R.id.textView60);
            TextView readTitoloPayment = payment.findViewById(R.id.textView12);

            titoloPayment.setText(getResources().getString(R.string.payment_type));
            if (MethodsForVersion.isTavolamica())
                titoloPayment.setTextColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));


            // An empty paymentID marks an order to be paid at the till. Any other value names the
            // online method used.
            if (Costanti.ordineEffettuato.getPaymentID().equals("")) {
                readTitoloPayment.setText(getResources().getString(R.string.in_cassa));
            } else {

                if (Costanti.ordineEffettuato.getPaymentMethod() != null) {

                    // The method name is compared case-insensitively, so "SATISPAY" and "satispay"
                    // both show Satispay.
                    if (Costanti.ordineEffettuato.getPaymentMethod().toLowerCase().equals("satispay")) {

                        readTitoloPayment.setText("Satispay");

                    } else if (Costanti.ordineEffettuato.getPaymentMethod().toLowerCase().equals("paypal")) {

                        readTitoloPayment.setText("Paypal");

                    } else {

                        // A paymentID equal to the loaded card's code means CartaOk paid the
                        // order, and any other id means a credit card. If Costanti.card is null,
                        // no text is set on this row.
                        if (Costanti.card != null) {
                            if (Costanti.ordineEffettuato.getPaymentID().equals(Costanti.card.getCodiceTessera()))
                                readTitoloPayment.setText(getResources().getString(R.string.cartaok));
                            else
                                readTitoloPayment.setText(getResources().getString(R.string.cart_credito));
                        }
                    }
                } else {

                    // The same rule applies when the order has no payment method name stored.
                    if (Costanti.card != null) {
                        if (Costanti.ordineEffettuato.getPaymentID().equals(Costanti.card.getCodiceTessera()))
                            readTitoloPayment.setText(getResources().getString(R.string.cartaok));
                        else
                            readTitoloPayment.setText(getResources().getString(R.string.cart_credito));
                    }

                }
            }

            ln_dati.addView(payment);

            View note = inflate.inflate(R.layout.item_info_ordine, ln_dati, false);
            TextView titoloNote = note.findViewById(R.id.textView60);
            TextView readTitoloNote = note.findViewById(R.id.textView12);

            if (MethodsForVersion.isTavolamica())
                titoloNote.setTextColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));

            // The notes row is added only for a non-empty note, and getNote must not return null
            // here.
            if (!Costanti.ordineEffettuato.getNote().equals("")) {
                titoloNote.setText(getResources().getString(R.string.note));
                readTitoloNote.setText(Costanti.ordineEffettuato.getNote());
                ln_dati.addView(note);
            }

            itemAnnulla = inflate.inflate(R.layout.item_annulla_ordine, ln_dati, false);
            TextView label = itemAnnulla.findViewById(R.id.textView9);

            if (MethodsForVersion.isTavolamica())
                label.setBackgroundTintList(MethodsForVersion.getArancioScuro());

            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfermaAnnullamento(ANNULLA_ORDINE);
                }
            });
            ln_dati.addView(itemAnnulla);
        }


        return view;
    }

    /**
     * The bypass value is not read here; it is forwarded to the payment and cancellation calls and
     * comes back to AnnullaOrdine through ApiMethod.
     */
    public void ConfermaAnnullamento(int bypass) {

        new MaterialDialog.Builder(getActivity())
                .content(R.string.eliminazione_ordine)
                .onPositive((dialog, which) -> {

                    dialog.dismiss();

                    // The order of the checks picks the refund route. An empty paymentID leads
                    // straight to the order cancellation. A paymentID matching the card code leads
                    // to the CartaOk re-credit. In every other case, including a null card or a
                    // null card code, the route is the GestPay lookup.
                    if (Costanti.ordineEffettuato.getPaymentID().equals("")) {

                        AnnullaOrdine(Costanti.ordineEffettuato, bypass);

                    } else {

                        if (Costanti.card != null) {

                            if (Costanti.card.getCodiceTessera() != null) {
                                if (Costanti.ordineEffettuato.getPaymentID().equals(Costanti.card.getCodiceTessera())) {
                                    // A fresh token is fetched first. cardReadOK(true) then reads
                                    // the card and fetches another token before writing the
                                    // re-credit.
                                    MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            cardReadOK(true, Costanti.UtenteLoggato.getIdForCartaOk() + "", Costanti.UtenteLoggato.getClient_codeForCartaOk() + "", result);
                                        }

                                        @Override
                                        public void onError(String error) {

                                        }
                                    });
                                } else {

                                    getDetailsPayment(Costanti.ordineEffettuato.getPaymentID(), bypass, Costanti.ordineEffettuato.getTotalePagato());
                                }
                            } else {

                                getDetailsPayment(Costanti.ordineEffettuato.getPaymentID(), bypass, Costanti.ordineEffettuato.getTotalePagato());
                            }
                        } else {

                            getDetailsPayment(Costanti.ordineEffettuato.getPaymentID(), bypass, Costanti.ordineEffettuato.getTotalePagato());
                        }

                    }
                })
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                })
                .positiveColor(MethodsForVersion.getColorForPositiveButton(getActivity()))
                .negativeColor(MethodsForVersion.getColorForPositiveButton(getActivity()))
                .positiveText(getString(R.string.conferma).toUpperCase())
                .negativeText(getString(R.string.bt_annulla).toUpperCase())
                .show();
    }

    /**
     * Sends status 0 with the order code, the restaurant code and the user id to API_ConfOrdine.
     * The answer comes back through ApiMethod under ANNULLA_ORDINE.
     */
    public void AnnullaOrdine(OrdineTAKEAWAY ordineSel, int bypass) {

        Map<String, String> Headers = new HashMap<String, String>();
        Map<String, Object> Params = new HashMap<>();

        Params.put("status", 0);
        Params.put("orderCode", ordineSel.getCodiceEsito());
        // The restaurant code is looked up from the stored locale title, the same way the pickup
        // place row finds it.
        Params.put("restaurantCode", Engine.FindLocaleByTitle(ordineSel.getLocaleSelezionato()).getCode());
        Params.put("userId", Costanti.UtenteLoggato.getId());

        Headers.put("Token", Costanti.Token);
        Headers.put("Content-Type", "application/json");


        ((Camst_Activity_Main) getActivity()).showSpinner();

        ApiMethod(ANNULLA_ORDINE, Engine.API_ConfOrdine, Headers, Params, bypass);
    }

    /**
     * Runs after the server has confirmed the cancellation. It relabels the status as deleted and
     * hides the cancel row, so this screen no longer offers a second cancellation.
     */
    public void esitoAnnullaOrdine() {
        statoOrdine.setVisibility(View.VISIBLE);
        statoOrdine.setText(getResources().getString(R.string.ordine_eliminato).toUpperCase());
        itemAnnulla.setVisibility(View.GONE);
        if (MethodsForVersion.isTavolamica()) {
            statoOrdine.setBackgroundTintList(MethodsForVersion.getMarrone());
            header.setBackgroundTintList(MethodsForVersion.getMarrone());
            statoOrdine.setTextColor(getResources().getColor(R.color.clr_white));
            header.setTextColor(getResources().getColor(R.color.clr_white));
        }
    }

    /**
     * Asks GestPay to delete a payment that has not been settled yet. When ApiMethod gets success
     * under ANNULLA_DELETE_PAGAMENTO_GESTPAY, it goes on to cancel the order.
     */
    public void deletePaymentGestPay(String paymentID, int bypass) {

        Map<String, String> Headers = new HashMap<String, String>();
        Map<String, Object> Params = new HashMap<>();

        Params.put("shopLogin",Engine.Shoplogin);
        Params.put("paymentID",paymentID);

        Headers.put("Authorization","apikey " +Engine.KeyGestPay);

        ((Camst_Activity_Main) getActivity()).showSpinner();

        ApiMethod(ANNULLA_DELETE_PAGAMENTO_GESTPAY, Engine.DeletePayment, Headers, Params,bypass);
    }

    /**
     * Refunds a settled GestPay payment for the full amount paid. For example, a total of "12,50"
     * is sent as "12.50" in EUR.
     */
    public void refundPaymentGestPay(String paymentID, int bypass, String importoTP) {

        Map<String, String> Headers = new HashMap<String, String>();
        Map<String, Object> Params = new HashMap<>();

        Params.put("shopLogin",Engine.Shoplogin);
        Params.put("paymentID",paymentID);
        Params.put("amount",importoTP.replace(",","."));
        Params.put("currency","EUR");


        Headers.put("Authorization","apikey " +Engine.KeyGestPay);

        ((Camst_Activity_Main) getActivity()).showSpinner();

        ApiMethod(ANNULLA_REFUND_PAGAMENTO_GESTPAY, Engine.RefundPayment, Headers, Params,bypass);
    }

    /**
     * Reads the GestPay transaction, using a URL built from the detail endpoint plus the
     * paymentID, to decide between a refund and a delete.
     */
    public void getDetailsPayment(String paymentID, int bypass, String importoTP) {

        Map<String, String> Headers = new HashMap<String, String>();

        Headers.put("Authorization","apikey " +Engine.KeyGestPay);

        ((Camst_Activity_Main) getActivity()).showSpinner();

        CallManager.getDetailsPayment(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                // The spinner shown above stays up across this reply, and refundPaymentGestPay or
                // deletePaymentGestPay shows it again. If the reply has no payload or is not valid
                // JSON, the chain stops here.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optJSONObject("payload") != null){
                        // transazione già contabilizzata: rimborso, altrimenti annullamento
                        if (Engine.checkPaymentStatus(jsonObject.optJSONObject("payload").optString("transactionState"))) {
                            refundPaymentGestPay(paymentID, bypass, importoTP);
                        } else {
                            deletePaymentGestPay(paymentID,bypass);
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(String error) {
                if (getActivity() != null)
                    ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        }, Engine.getContext(), Headers, Engine.DetailsPaymentGestPay +paymentID);
    }

    /**
     * Records the cancel movement for the CartaOk re-credit and posts it under
     * CALLER_STORNO_CARTAOK. A successful reply then leads ApiMethod to cancel the order. It runs
     * only after writeCartaOk has succeeded and the card has been read again.
     */
    public void createInfoCardMovements() {

        Map<String, String> Headers = new HashMap<String, String>();

        Map Params = new HashMap();

        Params.put("status", 1);
        Params.put("userId", Costanti.UtenteLoggato.getId());
        Params.put("clientId", Costanti.UtenteLoggato.getClient_code());
        Params.put("okCardCode", Costanti.card.getCodiceTessera());
        Params.put("circuit", Costanti.card.getCCircuito());
        Params.put("movementNumber", Costanti.card.getMovNr());
        // The movement time is produced by MethodsDate in the given yyyy-MM-dd HH:mm:ss pattern.
        Params.put("movementTime", MethodsDate.getNewStringFormat("yyyy-MM-dd HH:mm:ss", 0));
        Params.put("movementType", "cancel");
        Params.put("takeAwayOrderCode", Costanti.ordineEffettuato.getCodiceEsito());
        Params.put("movementID", MovementID);
        // The refunded amounts are sent as decimal strings with a dot, taken from the fragment
        // arguments.
        Params.put("ticketValue", importoT.replace(",","."));
        Params.put("creditValue", importoC.replace(",","."));
        Params.put("discountValue", importoS.replace(",","."));
        // The card balances are in cents and are converted to units. For example, a ticket balance
        // of 1350 is sent as 13.5. They are read from Costanti.card as it stands when this method
        // runs.
        Params.put("ticketBalance", Double.parseDouble( "" + Costanti.card.getCreditT())/100);
        Params.put("creditBalance", Double.parseDouble("" + Costanti.card.getCreditC()) / 100);
        Params.put("discountBalance", Double.parseDouble("" + Costanti.card.getCreditS()) / 100);
        Params.put("paymentID", "");

        Headers.put("Token", Costanti.Token);

        ((Camst_Activity_Main) getActivity()).showSpinner();


        ApiMethod(CALLER_STORNO_CARTAOK, Engine.API_OK_Movement, Headers, Params,0);

    }

    /**
     * Writes the new balances to the CartaOk card. Each new balance is the current card credit
     * plus the refund in cents, and the movement number goes up by one.
     */
    public void writeCartaOk(String token) {

        // importi in centesimi da riaccreditare sulla carta
        int credT = (int) Math.round(Double.parseDouble(importoT.replace(",",".")) * 100);

        int credC = (int) Math.round(Double.parseDouble(importoC.replace(",",".")) * 100);

        int credS = (int) Math.round(Double.parseDouble(importoS.replace(",",".")) * 100);

        // With a ticket credit of 1000 and credT 350, the ticket balance written is 1350. If
        // getMovNr was 7, the movement number sent is 8.
        String params = MethodManager.getParamsWriteCartaOk("" + Costanti.UtenteLoggato.getIdForCartaOk(), Costanti.cCompany,
                "" + Integer.parseInt((Costanti.card.getCreditC() + credC)+""),
                "" + Integer.parseInt((Costanti.card.getCreditT() + credT)+""),
                "" + Integer.parseInt((Costanti.card.getCreditS() + credS)+""), ((Costanti.card.getMovNr() + 1)+""));

        String TokenType = "Bearer " + token;

        CallManager.getInfoCartaOk(new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                if (getActivity() == null) return;
                ((Camst_Activity_Main) getActivity()).hideSpinner();

                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {

                }
                // If the reply cannot be parsed, json stays null and the chain stops with the
                // spinner already hidden.
                if (json != null) {
                    json.optInt("status");
                    String error_message = json.optString("info");

                    // An empty "info" field counts as a successful write. The card is then read
                    // again with riprovaToken false, which leads to createInfoCardMovements.
                    if (error_message.equals("")) {
                        cardReadOK(false, Costanti.UtenteLoggato.getIdForCartaOk() + "", Costanti.UtenteLoggato.getClient_codeForCartaOk() + "", token);

                    }
                }


            }

            @Override
            public void onError(String error) {

                if (getActivity() != null)
                    ((Camst_Activity_Main) getActivity()).hideSpinner();

            }
        }, TokenType, params, Engine.CardWrite);


    }

    /**
     * Reads the card, then continues according to riprovaToken. True is the first pass: it gets a
     * new token and writes the re-credit. False is the pass after the write: it records the
     * movement. Because writeCartaOk always passes false, the chain cannot loop back into another
     * write.
     */
    public void cardReadOK(boolean riprovaToken, String idUser, String client_code, String token) {

        MethodManager.cardReadOK(idUser, client_code, token, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                if (getActivity() == null) return;
                if (riprovaToken) {

                    MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            writeCartaOk(result);
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });

                } else {

                    createInfoCardMovements();

                }
            }

            @Override
            public void onError(String error) {

                if (getActivity() != null)
                    ((Camst_Activity_Main) getActivity()).hideSpinner();

            }
        });


    }

    /**
     * Posts Params to Path through CallManager.sendCarrello and dispatches the reply by Caller. On
     * success, delete, refund and CartaOk reversal each lead to AnnullaOrdine, which calls this
     * method again with ANNULLA_ORDINE. That final reply updates the screen.
     */
    public void ApiMethod(int Caller, String Path, Map<String, String> Headers, Map<String, Object> Params, int bypass) {

        CallManager.sendCarrello(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                // The reply can arrive after the screen was left, when getActivity() returns null.
                if (getActivity() == null) return;
                ((Camst_Activity_Main) getActivity()).hideSpinner();

                // Only a confirmed order cancellation changes the UI. The other caller codes are
                // intermediate steps.
                if (Caller == ANNULLA_ORDINE) {

                    esitoAnnullaOrdine();
                }

                if (Caller == ANNULLA_DELETE_PAGAMENTO_GESTPAY) {
                    AnnullaOrdine(Costanti.ordineEffettuato, bypass);
                }

                if (Caller == ANNULLA_REFUND_PAGAMENTO_GESTPAY){

                    AnnullaOrdine(Costanti.ordineEffettuato, bypass);
                }

                if (Caller == CALLER_STORNO_CARTAOK) {

                    AnnullaOrdine(Costanti.ordineEffettuato, bypass);

                }
            }

            @Override
            public void onError(String error) {

                // Any failure shows the server message in an alert and hides the spinner, and the
                // chain stops at that step.
                Alert.AlertAggiornamentoDati(getActivity(), error);

                if (getActivity() != null)
                    ((Camst_Activity_Main) getActivity()).hideSpinner();

            }
        }, Engine.getContext(), Params, Headers, Path);

    }
}
