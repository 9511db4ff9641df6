/*
 * Shows a payment page in a WebView and, once the payment returns, asks the gateway for the
 * payment's details and finishes either a take-away order or a card top-up. The arguments pick the
 * mode: a non-empty paymentId lets the close button, the back key or a navigation to the response
 * page start the check. An empty importoRicarica routes a good payment to sendCarrello. Otherwise
 * the top-up chain runs: token, cardReadOK, writeCartaOk, cardReadOK again, an optional receipt
 * login and registration, createInfoCardMovements, startMethodApi and esitoRicarica. The steps
 * share the argument fields, the global Costanti objects and the activity's spinner, which each
 * step shows and a later callback hides.
 */
package it.wiz.camst.app.Fragment.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.ItemBoxTakeAway;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.app.Fragment.CartaOk.Camst_Fragment_CartaOk_EsitoRicarica;
import it.wiz.camst.app.Fragment.TakeAway.Camst_Fragment_EsitoOrdine;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every step casts getActivity() to the main activity, so the fragment must still be attached when
 * a callback fires. Some spinner calls catch NullPointerException so that a late callback after
 * detach, when getActivity() returns null, only prints a trace.
 */
public class Camst_Fragment_Web_PagamentiAxerve extends Fragment {




    View view;
    /**
     * Created in onCreateView. It is reassigned in shouldOverrideUrlLoading to the view that
     * raised the callback, which is this same instance.
     */
    WebView MyWebView;
    FrameLayout web;
    ImageView Close;
    /**
     * Filled from the arguments and never null, since each read defaults to "". Emptiness acts as
     * the mode switch: a non-empty paymentId enables the outcome check, and an empty
     * importoRicarica means an order rather than a top-up.
     */
    String importoRicarica, paymentId, paymentToken, shopID,paymentMethod;




    /**
     * Created with the fragment, so the inner class can reach the fragment's fields and methods
     * from its callbacks.
     */
    SimpleWebViewClient swc = new SimpleWebViewClient();
    /**
     * Holds the most recent URL. shouldOverrideUrlLoading sets it at once, and startAfterSeconds
     * sets it six seconds after a page finishes.
     */
    String urlMemory = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed with attachToRoot false, so the fragment manager attaches the
        // returned view itself.
        view = Engine.getLayoutInflater().inflate(R.layout.layout_web, container, false);
        // getArguments() must be non-null here. Every key read below falls back to "" when absent.
        String UrlWeb = getArguments().getString("UrlWeb", "");
        String Titolo = getArguments().getString("Titolo", "");
        paymentId = getArguments().getString("paymentId", "");
        paymentToken =  getArguments().getString("paymentToken", "");
        importoRicarica =  getArguments().getString("ricarica", "");
        shopID = getArguments().getString("shopID", "");
        // This method name is reused in the success and failure logs, the order payload, the
        // charge method of the card movement and the receipt's payment description.
        paymentMethod = getArguments().getString("paymentMethod", "");
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Web");
        ((Camst_Activity_Main)getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());


        web = view.findViewById(R.id.webview);
        Close = view.findViewById(R.id.imageView41);
        // The WebView is built in code and placed inside the layout's FrameLayout, so the layout
        // only supplies the container.
        MyWebView = new WebView(getActivity());
        web.addView(MyWebView);

        // JavaScript, DOM storage, databases and script-opened windows let the gateway page run
        // its own scripts and keep its state during the payment.
        MyWebView.getSettings().setJavaScriptEnabled(true);
        MyWebView.getSettings().setAllowContentAccess(true);
        MyWebView.getSettings().setDatabaseEnabled(true);
        MyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        MyWebView.getSettings().setDomStorageEnabled(true);
        MyWebView.getSettings().setDatabaseEnabled(true);
        // A minimum size of 1 lets the page's own CSS decide font sizes instead of being raised by
        // the WebView.
        MyWebView.getSettings().setMinimumFontSize(1);
        MyWebView.getSettings().setMinimumLogicalFontSize(1);
        // With this client, link clicks stay inside the WebView and page starts and finishes drive
        // the spinner.
        MyWebView.setWebViewClient(swc);
        // Wide viewport plus overview mode scale a desktop-width page down to fit the screen
        // width.
        MyWebView.getSettings().setLoadWithOverviewMode(true);
        MyWebView.getSettings().setUseWideViewPort(true);

        // Hidden by default; only the two checks below reveal it.
        Close.setVisibility(View.GONE);

        ((Camst_Activity_Main) getActivity()).SetTextTitle(Titolo);
        if (Titolo.isEmpty()) {
            ((Camst_Activity_Main) getActivity()).SetTextTitle(MyWebView.getTitle());
        }

        // Payment mode hides the activity toolbar and shows the in-page close button instead.
        // onStop makes the toolbar visible again.
        if (!paymentId.isEmpty()) {
            ((Camst_Activity_Main) getActivity()).getToolBar().setVisibility(View.GONE);
            Close.setVisibility(View.VISIBLE);
        }

        // A top-up also hides the toolbar. If paymentId is empty, the button shows but its click
        // does nothing, because the listener below acts only on a paymentId.
        if (!importoRicarica.isEmpty()) {
            ((Camst_Activity_Main) getActivity()).getToolBar().setVisibility(View.GONE);
            Close.setVisibility(View.VISIBLE);
        }

        // Closing does not leave directly: it starts the outcome check, and the resulting alert or
        // result screen moves the user away.
        Close.setOnClickListener(v -> {
            if (!paymentId.equals("")) {
                getDetailsPayment(paymentId);
            }
        });

        // Loading starts here. The client's onPageStarted shows the spinner, and startAfterSeconds
        // hides it.
        MyWebView.loadUrl(UrlWeb);
        MyWebView.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down event is handled, so one back press triggers one check, not a
            // second on key-up.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Back is consumed only when the WebView has history and a paymentId
                        // exists. In every other case false is returned and the activity handles
                        // back as usual. The WebView's own history is never navigated from here.
                        if (MyWebView.canGoBack()) {
                            if (!paymentId.equals("")) {
                                getDetailsPayment(paymentId);
                                // Back is taken by the check, whose outcome leaves the page
                                return true;
                            }
                        }
                        break;
                }

            }
            return false;
        });

        return view;
    }

    /**
     * Runs after each page finishes. After a fixed 6000 ms delay it hides the spinner and records
     * the URL. Several pages finishing close together each schedule their own delayed hide.
     */
    public void startAfterSeconds(String urlPage) {
        // new Handler() binds to the calling thread's looper. The caller is onPageFinished, which
        // runs on the UI thread, so the body runs there too.
        new Handler().postDelayed(() -> {
            try {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            this.urlMemory = urlPage;
        },6000);
    }

    /**
     * Asks the gateway for the payment's state, then branches to an order, a top-up or a cancel
     * alert. Every exit path except one hides the spinner shown here; sendCarrello and the top-up
     * chain hide it in their own callbacks.
     */
    public void getDetailsPayment(String idPagamento) {
        Map<String, String> headers = new HashMap<>();
        // The gateway expects the literal prefix "apikey" followed by a space and the key.
        headers.put("Authorization", "apikey "+ Engine.KeyGestPay);
        ((Camst_Activity_Main)getActivity()).showSpinner();
        CallManager.getDetailsPayment(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                    // When the response has no payload object, neither branch runs: no alert
                    // appears and the spinner stays visible.
                    if (obj.optJSONObject("payload") != null) {
                        String transactionResult = obj.optJSONObject("payload").optString("transactionResult");
                        String transactionState = obj.optJSONObject("payload").optString("transactionState");
                        // Both the transaction result and the transaction state must pass their
                        // checks. A good result with a pending state counts as not completed.
                        if (Engine.checkPaymentResult(transactionResult) && Engine.checkPaymentStatus(transactionState)) {
                            new CallManager.SendLogToServer("Pagamento andato a buon fine con " + paymentMethod, "info").execute();
                            // No top-up amount means the payment was for a take-away order, so the
                            // cart is submitted with the gateway response attached.
                            if (importoRicarica.equals(""))
                                sendCarrello(idPagamento, result);
                                    else {
                                // A top-up first obtains a token. cardReadOK then runs with
                                // primoProcesso true and eseguiRicaricaEntroTreGiorni false, which
                                // leads into writeCartaOk.
                                MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                    cardReadOK(true, false, ""+ Costanti.UtenteLoggato.getIdForCartaOk(), "" + Costanti.UtenteLoggato.getClient_codeForCartaOk(), result);
                                    }

                                    @Override
                                    public void onError(String message) {
                                        ((Camst_Activity_Main)getActivity()).hideSpinner();
                                        Alert.PopUP_Errore(message);
                                    }
                                });
                            }
                        } else {
                           ((Camst_Activity_Main)getActivity()).hideSpinner();
                            // The cancel alert's OK button also triggers back, so a refused
                            // payment leaves the page.
                            AlertComunicazione("Pagamento annullato");
                            new CallManager.SendLogToServer("Pagamento non andato a buon fine " + "Pagamento annullato con " + paymentMethod, "error").execute();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged remotely and shown as a generic error. This path
                    // does not hide the spinner itself.
                    new CallManager.SendLogToServer("Pagamento non andato a buon fine " + "Errore durante la gestione del pagamento " + e.getLocalizedMessage(), "error").execute();
                    AlertComunicazione("Errore durante la gestione del pagamento");
                }
            }

            // A failed details request only hides the spinner. No message is shown and the page
            // stays open.
            @Override
            public void onError(String message) {
                ((Camst_Activity_Main)getActivity()).hideSpinner();
            }
        }, Engine.getContext(), headers, Engine.DetailsPaymentGestPay+idPagamento);
    }

    /**
     * Shared message dialog. Its only button both dismisses it and calls the activity's
     * onBackPressed, leaving this screen.
     */
    public void AlertComunicazione(String messaggio) {
        MaterialDialog builder = new MaterialDialog.Builder(getActivity())
                .content(messaggio)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    getActivity().onBackPressed();
                })
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Entered twice in a top-up. With primoProcesso true it leads to the card write. With false,
     * called from writeCartaOk after a good write, it goes on to a refund or to the receipt and
     * movement steps.
     */
    public void cardReadOK(boolean primoProcesso, boolean eseguiRicaricaEntroTreGiorni, String client_id, String client_code, String token) {
        // The amount string is cleaned before parsing. For example, "€12,50" becomes "12.50", and
        // 12.5 is the value passed to the promotion lookup. A string that is still not numeric
        // after cleaning throws NumberFormatException here, before any call is made.
        double importoPromozioni = MethodManager.getPromozioniAttivePerPuntoVendita(Double.parseDouble(importoRicarica.replace("€","").replace(",", ".")));
        MethodManager.cardReadOK(client_id, client_code, token, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                if (primoProcesso) {
                    writeCartaOk(eseguiRicaricaEntroTreGiorni, importoPromozioni, token);
                } else {
                    // The flag passed in from the earlier steps picks between a refund of the
                    // whole payment and the normal completion.
                    if (eseguiRicaricaEntroTreGiorni) {
                        refundPaymentGestPay(paymentId, importoRicarica);
                    } else {
                        // enableLoginMercurio decides whether a fiscal receipt is made first. When
                        // it returns false, movements are recorded with an empty receipt URL and
                        // ID.
                        if (MethodsDate.enableLoginMercurio()) {
                            new CallManager.SendLogToServer("Creo documento fiscale ", "info").execute();
                            doLoginMercurio();
                        }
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
     * Posts a refund of the given amount in EUR for this payment ID, authorised with the same
     * apikey header as the details request.
     */
    public void refundPaymentGestPay(String PaymentID, String amount) {
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("shopLogin", Engine.Shoplogin);
        params.put("paymentID", PaymentID);
        // Only the comma is converted, so "12,50" is sent as "12.50". A "€" sign is not removed
        // here.
        params.put("amount", amount.replace(",","."));
        params.put("currency", "EUR");
        headers.put("Authorization", "apikey "+Engine.KeyGestPay);
        ((Camst_Activity_Main)getActivity()).showSpinner();
        // Uses the same post helper as order submission, only with the refund endpoint. Success
        // and failure both end in the same data-update alert showing the raw text.
        CallManager.sendCarrello(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main)getActivity()).hideSpinner();
                Alert.AlertAggiornamentoDati(getActivity(), result);
            }

            @Override
            public void onError(final String message) {
                Alert.AlertAggiornamentoDati(getActivity(), message);
                ((Camst_Activity_Main)getActivity()).hideSpinner();
            }
        }, Engine.getContext(), params, headers, Engine.RefundPayment);
    }

    /**
     * Charges the card by posting the parameters with the bearer token. A good answer starts the
     * second cardReadOK pass with the same flag and token.
     */
    public void writeCartaOk(boolean cancellaRicarica24ore, double ImportoPromozioni, String token) {
        // The request body is built from the flag, the amount string, the promotion amount and the
        // paymentToken argument.
        JSONObject parametri = MethodManager.createParameterForWriteCartaOk(cancellaRicarica24ore, importoRicarica, ImportoPromozioni, paymentToken);
        // The amount in cents is rounded to avoid float error. For example, "€12,50" gives 12.5 ×
        // 100 = 1250.
        int creditoC = (int) Math.round(Double.parseDouble(importoRicarica.replace("€","").replace(",", ".")) * 100);
        // The log shows the projected balance, the stored credit plus the new cents, and the next
        // movement number. Neither the card object nor the counter is changed here.
        new CallManager.SendLogToServer("Aggiorno importo cartaOk numero "+ Costanti.UtenteLoggato.getOk_card_code()+" con il nuovo creditoC: " + Integer.parseInt("" + (Costanti.card.getCreditC() + creditoC)) + ", creditoT: " + Costanti.card.getCreditT() + ", CreditoS:" + Costanti.card.getCreditS() + " movimentoNumero: " + (Costanti.card.getMovNr() + 1), "info").execute();
        // Unlike the gateway calls, this endpoint takes the token as an OAuth-style Bearer header.
        String autorization = "Bearer " + token;
        CallManager.getInfoCartaOk(new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    ((Camst_Activity_Main)getActivity()).hideSpinner();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success means the JSON parsed and "info" is absent or empty; optString returns
                // "" for a missing key. Any non-empty "info" is treated as an error message.
                if (obj != null && obj.optString("info").equals("")) {
                    new CallManager.SendLogToServer("Aggiornamento carta numero "+Costanti.UtenteLoggato.getOk_card_code()+" riuscito", "info").execute();
                    cardReadOK(false, cancellaRicarica24ore, ""+ Costanti.UtenteLoggato.getIdForCartaOk(), "" + Costanti.UtenteLoggato.getClient_codeForCartaOk(), token);
                } else {
                    // When the body could not be parsed, the raw response text is shown instead of
                    // the info field.
                    Alert.AlertAggiornamentoDati(getActivity(), obj != null ? obj.optString("info") : response);
                }
            }

            @Override
            public void onError(String message) {
                new CallManager.SendLogToServer("Errore aggiornamento Carta numero "+ Costanti.UtenteLoggato.getOk_card_code()+" "+message, "error").execute();
                try {
                    ((Camst_Activity_Main)getActivity()).hideSpinner();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, autorization, parametri.toString(), Engine.CardCharge);
    }

    /**
     * Submits the paid take-away order from Costanti.ordineEffettuato, with the gateway
     * transaction ID and full details response, then opens the order result screen.
     */
    public void sendCarrello(String IdTransazione, String responseJson) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, Object> params = new HashMap<String, Object>();
        // Status 1 and paid true mark the order as already paid, since this runs only after the
        // gateway confirmed the payment.
        params.put("status", 1);
        params.put("restaurantCode", shopID);
        params.put("userId", "" + Costanti.UtenteLoggato.getId());
        params.put("phone", Costanti.ordineEffettuato.getRecapitoTelefonico());
        /**Inizio array*/
        JSONArray arrayItems = new JSONArray();
        // One entry per box, with code and name. If a put throws, the partly filled object is
        // still appended, so the item count always matches the boxes.
        for (ItemBoxTakeAway box : Costanti.ordineEffettuato.getArraybox()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("itemCode", box.getCodiceArticolo());
                obj.put("itemName", box.getTitolo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arrayItems.put(obj);
        }

        params.put("items", arrayItems);
        /**Fine array*/
        params.put("orderDate", Costanti.ordineEffettuato.getDataRitiro());
        params.put("timeSlot", Costanti.ordineEffettuato.getFasciaOraria());
        // The total is sent with a dot decimal separator. For example, "9,90" becomes "9.90".
        params.put("totalPrice", Costanti.ordineEffettuato.getTotalePagato().replace(",","."));
        params.put("paid", true);
        params.put("note", Costanti.ordineEffettuato.getNote());
        params.put("paymentID", IdTransazione);
        // The whole details response is sent as a JSON string, not as a nested object.
        params.put("paymentDetails", responseJson);
        params.put("paymentMethod", paymentMethod);
        headers.put("Token", Costanti.Token);
        ((Camst_Activity_Main)getActivity()).showSpinner();
        CallManager.sendCarrello(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(final String result) {
                // The selected take-away location and the cart are cleared on any success
                // response, before the body is checked. They stay cleared even when no order
                // object follows.
                Costanti.LocaleTakeAway = null;
                try {
                    ((Camst_Activity_Main)getActivity()).hideSpinner();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                Costanti.CartLunchBox.clear();
                JSONObject response = null;
                try {
                    response = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Navigation happens only when the response parses and holds an order object.
                // Otherwise only the spinner is hidden and the page stays.
                if (response != null) {
                    JSONObject order = response.optJSONObject("order");
                    if (order != null) {
                        // The order code, transaction ID and method are stored on the shared order
                        // so the result screen can show them.
                        Costanti.ordineEffettuato.setCodiceEsito(order.optString("orderCode"));
                        Costanti.ordineEffettuato.setPaymentID(IdTransazione);
                        Costanti.ordineEffettuato.setPaymentMethod(paymentMethod);
                        Fragment newFragment = new Camst_Fragment_EsitoOrdine();
                        Bundle bundle = new Bundle();
                        // The result fragment expects these keys. Order results carry empty
                        // amounts and no movement ID.
                        bundle.putString("importoC", "");
                        bundle.putString("importoT", "");
                        bundle.putString("importoS", "");
                        bundle.putString("MovementID", "");
                        newFragment.setArguments(bundle);
                        FragmentManager manager = getFragmentManager();
                        FragmentTransaction ft = manager.beginTransaction();
                        ft.replace(R.id.frameContent, newFragment);
                        ft.addToBackStack(null);
                        // The pop is queued before the commit and runs first. The current top
                        // back-stack entry is removed before the result screen is added with its
                        // own entry.
                        manager.popBackStack();
                        ft.commit();
                    }
                }
            }

            @Override
            public void onError(final String message) {
                Alert.AlertAggiornamentoDati(getActivity(), message);
                ((Camst_Activity_Main)getActivity()).hideSpinner();
            }
        }, Engine.getContext(), params, headers, Engine.API_ConfOrdine);
    }

    /**
     * Logs in to the receipt service with Basic authorization. On success it either registers the
     * receipt or, when isSiaf is true, goes straight to card movements with no receipt.
     */
    public void doLoginMercurio() {
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization",  "Basic "+ Costanti.mercurio_Authorization);
        params.put("action", "login");
        params.put("password", "PASSWORD_PLACEHOLDER");
        params.put("username", "user@service.example");
        CallManager.Mercurio_Login(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String token = obj.optString("token");
                    int code = obj.optInt("code");
                    String descrizione = obj.optString("description");
                    // A code of 0 means success. optInt also returns 0 when "code" is missing, so
                    // a response without a code counts as success.
                    if (code != 0)
                    { ((Camst_Activity_Main) getActivity()).hideSpinner();
                        Alert.PopUP_Errore(descrizione);}
                    else {
                        if (MethodsForVersion.isSiaf())
                            createInfoCardMovements("", "");
                        else
                            registraTransazioneMercurio(token);
                    }
                } catch (JSONException e) {
                    // A non-JSON body is only printed. The spinner stays visible and no next step
                    // runs.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                // Transport errors are logged remotely, the spinner is hidden, and the message is
                // shown in the error popup.
                new CallManager.SendLogToServer(" " + message, "error").execute();
                ((Camst_Activity_Main)getActivity()).hideSpinner();
                Alert.PopUP_Errore(message);
            }
        }, Engine.getContext(), params, headers, Engine.API_Mercurio_LOGIN);
    }

    /**
     * Registers a receipt for the top-up, using the login token, the selected location's receipt
     * code and the user's email. It then records the movement with the returned receipt URL and
     * ID.
     */
    public void registraTransazioneMercurio(String tokenMercurio) {
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization",  "Basic "+ Costanti.mercurio_Authorization);
        params.put("token", tokenMercurio);
        // Without a selected location, device_id is sent as an empty string.
        params.put("device_id", Costanti.LocaleSelezionato != null ? Costanti.LocaleSelezionato.getReceipt_alphacode() : "");
        params.put("rt_fiscal_receipt_type_id", 1);
        params.put("rt_fiscal_receipt_mode_id", 2);
        params.put("lottery_code", "");
        params.put("email", Costanti.UtenteLoggato.getEmail());
        params.put("send_email", true);
        params.put("css_url", "https://www.styles.example/receipt.css");
        params.put("note", "Ricarica carta numero: " + Costanti.UtenteLoggato.getOk_card_code());
        // The receipt has a single line at 10% VAT for the whole amount. Its price matches the
        // payment amount below, so the two always agree.
        JSONArray lineArray = new JSONArray();
        JSONObject lineArrayItem = new JSONObject();
        try {
            lineArrayItem.put("description", "Ricarica borsellino");
            lineArrayItem.put("vat_percent", 10);
            lineArrayItem.put("exemption_nature", "");
            lineArrayItem.put("quantity", 1);
            // Sent as a string. For example, "€12,50" gives "12.50".
            lineArrayItem.put("price", importoRicarica.replace("€","").replace(",", "."));
            lineArray.put(lineArrayItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("lines", lineArray);
        JSONArray paymentsArray = new JSONArray();
        JSONObject paymentsArrayItem = new JSONObject();
        try {
            paymentsArrayItem.put("rt_fiscal_receipt_payment_type_id", 2);
            // The payment description comes from getTypePayment applied to the same method name
            // used elsewhere.
            paymentsArrayItem.put("description", MethodsPicasso.getTypePayment(paymentMethod));
            paymentsArrayItem.put("quantity", 1);
            paymentsArrayItem.put("amount", importoRicarica.replace("€","").replace(",", "."));
            paymentsArray.put(paymentsArrayItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("payments", paymentsArray);
        // The same helper as the login is used, but posts to the insert endpoint.
        CallManager.Mercurio_Login(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                // The spinner is hidden here, and createInfoCardMovements shows it again if the
                // receipt data is present.
                try {
                    ((Camst_Activity_Main)getActivity()).hideSpinner();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt("code");
                    String descrizione = obj.optString("description");
                    if (code != 0) {
                        Alert.PopUP_Errore(descrizione);
                    } else {
                        // Moves on only when both data and rt_fiscal_receipt exist. A zero code
                        // without them hides the spinner and stops silently.
                        JSONObject data = obj.optJSONObject("data");
                        if (data != null) {
                            JSONObject rtFisalReceipt = data.optJSONObject("rt_fiscal_receipt");
                            if (rtFisalReceipt != null) {
                                String id = rtFisalReceipt.optString("id");
                                String urlDocumentoFiscale = rtFisalReceipt.optString("url");
                                new CallManager.SendLogToServer(" Creato documento fiscale con id:" + id + " ed url " + urlDocumentoFiscale, "info").execute();
                                createInfoCardMovements(urlDocumentoFiscale, id);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                new CallManager.SendLogToServer("Errore in fase di creazione del documento fiscale " + message, "error").execute();
                try {
                    ((Camst_Activity_Main) getActivity()).hideSpinner();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                Alert.PopUP_Errore(message);
            }
        }, Engine.getContext(), params, headers, Engine.API_Mercurio_Insert);
    }

    /**
     * Records the top-up as a "charge" movement for the card, with its balances and the optional
     * receipt ID, then hands the call to startMethodApi.
     */
    public void createInfoCardMovements(String fiscalUrl, String fiscalID) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("status", 1);
        body.put("userId", Costanti.UtenteLoggato.getId());
        body.put("clientId", Costanti.UtenteLoggato.getClient_code());
        body.put("okCardCode", Costanti.card.getCodiceTessera());
        body.put("circuit", Costanti.card.getCCircuito());
        body.put("movementNumber", Costanti.card.getMovNr());
        // The movement time is sent as text in the given date-time format, for example "2000-01-31
        // 14:05:00".
        body.put("movementTime", MethodsDate.getNewStringFormat("yyyy-MM-dd HH:mm:ss", 0));
        body.put("movementType", "charge");
        body.put("chargeMethods", Engine.getChargeMethod(paymentMethod));
        body.put("restaurantCode", Costanti.codiceLocaleRicarica);
        // The credit is re-serialised through Double. For example, "€12,50" becomes "12.5", while
        // ticket and discount values are fixed at "0.00".
        body.put("creditValue", Double.parseDouble(importoRicarica.replace("€","").replace(",", ".")) + "");
        body.put("ticketValue", "0.00");
        body.put("discountValue", "0.00");
        // Card balances are stored in cents and sent in units. For example, 1250 becomes 12.5.
        body.put("ticketBalance", Double.parseDouble(Costanti.card.getCreditT()+"")/100);
        body.put("creditBalance", Double.parseDouble(Costanti.card.getCreditC()+"")/100);
        body.put("discountBalance", Double.parseDouble(Costanti.card.getCreditS()+"")/100);
        body.put("paymentID", paymentId);
        // Empty when no receipt was made, either because the receipt step is disabled or because
        // isSiaf is true.
        body.put("fiscalID", fiscalID);
        headers.put("Token", Costanti.Token);
        ((Camst_Activity_Main)getActivity()).showSpinner();
        new CallManager.SendLogToServer("Aggiornamento pagamento MMTA", "info").execute();

        startMethodApi(headers, body, Engine.API_OK_Movement, fiscalUrl, fiscalID);
    }

    /**
     * Posts a body with headers to the given endpoint. Success opens the top-up result screen,
     * while failure shows the message and leaves the page open.
     */
    public void startMethodApi(Map<String, String> headers, Map<String, Object> body, String api, String fiscalUrl, String fiscalID) {
        CallManager.sendCarrello(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main)getActivity()).hideSpinner();
                // The result screen receives the receipt URL and ID passed down the chain,
                // possibly empty.
                esitoRicarica(fiscalUrl, fiscalID);
                new CallManager.SendLogToServer("Il pagamento è stato completato con successo", "info").execute();
            }

            @Override
            public void onError(String message) {
                new CallManager.SendLogToServer("Il pagamento non è andato a buon fine " + message, "error").execute();
                Alert.AlertAggiornamentoDati(getActivity(), message);
                ((Camst_Activity_Main)getActivity()).hideSpinner();
            }
        }, Engine.getContext(), body, headers, api);
    }

    /**
     * Replaces the content with the top-up result screen. As in sendCarrello, the queued pop runs
     * before this commit, so the current back-stack entry is dropped first.
     */
    public void esitoRicarica(String fiscalUrl, String fiscalID) {
        Fragment newFragment = new Camst_Fragment_CartaOk_EsitoRicarica();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        Bundle bundle = new Bundle();
        // Empty strings when no fiscal receipt was created.
        bundle.putString("url", fiscalUrl);
        bundle.putString("id", fiscalID);
        newFragment.setArguments(bundle);
        ft.replace(R.id.frameContent, newFragment);
        ft.addToBackStack(null);
        manager.popBackStack();
        ft.commit();
    }

    /**
     * Undoes the toolbar hiding done in onCreateView for payment and top-up modes. This runs every
     * time the fragment stops, including when it is replaced by a result screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((Camst_Activity_Main) getActivity()).getToolBar().setVisibility(View.VISIBLE);
    }

    /**
     * Drives the spinner from page loading and sends navigation to the gateway's response page
     * into the outcome check instead of loading it.
     */
    private class SimpleWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start shows the spinner. startAfterSeconds later hides it, 6 s after the
            // page finishes.
            try {
                ((Camst_Activity_Main)getActivity()).showSpinner();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            startAfterSeconds(url);
        }

        /**
         * This is the String overload, which the WebView calls for link navigations. Returning
         * true every time means the WebView never loads the URL by itself: this method either
         * loads it explicitly or does not load it at all.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MyWebView = view;
            urlMemory = url;
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            try {
                ((Camst_Activity_Main)getActivity()).showSpinner();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The gateway's response page ends the payment flow: check its outcome
            if (path != null && path.endsWith("isprisp.aspx")) {
                // Reaching the response page means the payment step is over. That page is not
                // shown, and the gateway is asked for the outcome instead.
                getDetailsPayment(paymentId);
            } else {
                MyWebView.loadUrl(url);
            }
            return true;
        }

    }


}
