/*
 * Handles a meal-voucher recharge of the user's card, paid through a web payment page. A WebView
 * loads the page passed in the arguments, and its client watches for the success or cancel URL,
 * which starts the chain: check the payment status, get a token and read the card, write the
 * credit to the card, read the card again, capture the vouchers, register the payment (with or
 * without a fiscal receipt), record the card movement, and show the result screen. Each step
 * starts the next from its Volley success callback. The vouchers returned by the status check are
 * stored in ticketArray and later give the voucher count and details, and requestStarted makes
 * sure the chain starts only once per screen.
 */
package it.wiz.camst.app.Fragment.web;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.vouchers_TicketDay;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Fragment.CartaOk.Camst_Fragment_CartaOk_EsitoRicarica;
import it.wiz.camst.app.Fragment.CartaOk.Camst_Fragment_CartaOk_Ricarica;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Camst_Fragment_WebTicketDay extends Fragment {


    View view;
    WebView MyWebView;
    String Titolo;
    String Url_web;
    String shopId;

    FrameLayout web;
    ImageView Close;

    /**
     * Shared client, so every navigation inside the page goes through shouldOverrideUrlLoading and
     * can be matched against the success and cancel URLs.
     */
    SimpleWebViewClient swc = new SimpleWebViewClient();
    /**
     * Set to true as soon as the status check starts and never reset here, so a second load of the
     * success or cancel URL cannot start the payment chain again.
     */
    boolean requestStarted = false;
    /**
     * Filled only by checkStatusPaymentTicketDay and always appended to, never cleared.
     * getTotalVoucher, getArrayTicket and the fiscal registration all read it, so they must run
     * after the status check has added the vouchers.
     */
    ArrayList<vouchers_TicketDay> ticketArray = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = Engine.getLayoutInflater().inflate(R.layout.layout_web, container, false);

        // getArguments() must not be null here. Each missing key falls back to an empty string, so
        // an empty Url_web still reaches loadUrl.
        Url_web = getArguments().getString("UrlWeb", "");
        Titolo = getArguments().getString("Titolo", "");
        shopId = getArguments().getString("shopID", "");

        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Web");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        web = view.findViewById(R.id.webview);
        Close = view.findViewById(R.id.imageView41);


        // The WebView is created in code and put inside the layout's FrameLayout rather than
        // inflated, and this instance is the one the client uses for every later load.
        MyWebView = new WebView(getActivity());
        web.addView(MyWebView);

        MyWebView.getSettings().setJavaScriptEnabled(true);
        MyWebView.getSettings().setAllowContentAccess(true);
        MyWebView.getSettings().setDatabaseEnabled(true);
        MyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        MyWebView.getSettings().setDomStorageEnabled(true);
        MyWebView.getSettings().setDatabaseEnabled(true);
        MyWebView.getSettings().setMinimumFontSize(1);
        MyWebView.getSettings().setMinimumLogicalFontSize(1);
        MyWebView.setWebViewClient(swc);//This is the important line, you redirect the page back to your WebView
        MyWebView.getSettings().setLoadWithOverviewMode(true);
        MyWebView.getSettings().setUseWideViewPort(true);
        MyWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Clearing history, form data and cache before the first load, together with
        // LOAD_NO_CACHE, makes the payment page load fresh from the network instead of from an
        // earlier session.
        MyWebView.clearHistory();
        MyWebView.clearFormData();
        MyWebView.clearCache(true);

        Close.setVisibility(View.GONE);
        ((Camst_Activity_Main) getActivity()).SetTextTitle(Titolo);
        // When no title argument is given, the toolbar title is taken from the WebView. The page
        // has not been requested yet at this point.
        if (Titolo.isEmpty()) {
            ((Camst_Activity_Main) getActivity()).SetTextTitle(MyWebView.getTitle());
        }

        new CallManager.SendLogToServer("Ticke-Day caricamento pagina", "info").execute();

        MyWebView.loadUrl(Url_web);

        return view;
    }


    /**
     * Sends the transaction token of the current recharge to the status API, with a Basic header
     * made of the two constants joined by a colon and Base64-encoded without line breaks, so the
     * header value stays on one line. A non-empty authorized_amount in the reply is the only thing
     * that lets the chain go on, whether the page finished on the success URL or the cancel URL.
     */
    public void checkStatusPaymentTicketDay() {
        requestStarted = true;
        ((Camst_Activity_Main) getActivity()).showSpinner();
        Map<String, String> header = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("transaction_token", Costanti.RicaricaDay.getTransToken());
        String authBasic = Base64.encodeToString((Costanti.base64_1 + ":" + Costanti.base64_2).getBytes(), Base64.NO_WRAP);
        header.put("DayAuthorization", "Basic " + authBasic);

        ((Camst_Activity_Main) getActivity()).showSpinner();

        BaseActivity.VolleyCallback callback = new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                new CallManager.SendLogToServer("TicketDay_Success-statusPayment_Success", "info").execute();
                try {
                    ((Camst_Activity_Main) getActivity()).hideSpinner();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(result);
                } catch (JSONException e) {
                    new CallManager.SendLogToServer("TicketDay_Success-statusPayment_JSONException "+e.getLocalizedMessage(), "error").execute();
                    e.printStackTrace();
                }

                if (jObj != null) {
                    // optString gives an empty string when the key is missing, which the check
                    // below treats the same as a refused payment.
                    String authorizedT = jObj.optString("authorized_amount");
                    String expireIn = jObj.optString("expires_in");
                    JSONArray array = jObj.optJSONArray("vouchers");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // Every voucher in the reply is added to ticketArray before the amount
                            // is checked, so the vouchers are kept even when the payment turns out
                            // not to be authorized.
                            vouchers_TicketDay ticket = new vouchers_TicketDay(array.optJSONObject(i));
                            ticketArray.add(ticket);
                        }
                    }
                    if(!authorizedT.isEmpty()) {
                        new CallManager.SendLogToServer("TicketDay_Success-statusPayment_Autorizzato", "info").execute();
                        // The result of the token call is passed to cardReadOK as the token, and
                        // first=true makes the card read go on to writeCartaOk rather than
                        // straight to the capture.
                        MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                            @Override
                            public void onSuccess(String result) {
                                Camst_Fragment_WebTicketDay.this.cardReadOK(true, authorizedT,""+Costanti.UtenteLoggato.getIdForCartaOk(),""+Costanti.UtenteLoggato.getClient_codeForCartaOk(),result);
                            }

                            @Override
                            public void onError(String result) {
                                ((Camst_Activity_Main) getActivity()).hideSpinner();
                                Alert.PopUP_Errore(result);
                            }
                        });

                    }else{
                        // When no amount was authorized the chain stops here. The spinner was
                        // already hidden above, and no dialog is shown.
                        new CallManager.SendLogToServer("TicketDay_Success-statusPayment_NotAutorized "+jObj, "warning").execute();
                    }
                }

            }

            @Override
            public void onError(String result) {
                new CallManager.SendLogToServer("TicketDay_Success-statusPayment_Error "+result, "error").execute();
                // An empty error string skips the dialog, so the user stays on the page. A
                // non-empty one shows a dialog whose OK goes back a screen.
                if (!result.isEmpty())
                {
                    AlertComunicazione("Pagamento non eseguito");
                }
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        };
        CallManager.paymentTicketDay(getActivity(), callback, Engine.getContext(), params, header, Engine.API_TicketDay_checkStatusPayment);

    }

    /**
     * Credits the authorized amount to the card in cents. The amount text has its euro sign
     * removed and its comma turned into a dot, then it is multiplied by 100 and rounded, so
     * "€12,50" becomes 12.50 and then 1250. Requires a non-empty ticketArray.
     */
    public void writeCartaOk(String Authorizedimporto, String token) {
        String importo = Authorizedimporto.replace("€", "").replace(",", ".");
        int importoRicaricato = (int) Math.round(Double.parseDouble(importo) * 100);
        JSONObject json_carrello = new JSONObject();
        JSONObject Recharge = new JSONObject();

        try {
            json_carrello.put("Key_1", "" + Costanti.UtenteLoggato.getIdForCartaOk());
            // The new ticket credit is the card's current ticket credit plus the recharge in
            // cents, for example 3000 + 1250 = 4350. The other two credits are sent unchanged, and
            // the movement number goes up by one.
            json_carrello.put("CreditT", Integer.parseInt(""+(Costanti.card.getCreditT() + importoRicaricato)));
            json_carrello.put("CreditC", Costanti.card.getCreditC());
            json_carrello.put("CreditS", Costanti.card.getCreditS());
            json_carrello.put("MovNr", Costanti.card.getMovNr() + 1);
            json_carrello.put("Company", Costanti.cCompany);
            json_carrello.put("COutlet", Costanti.cOutlet);
            json_carrello.put("CCash", Costanti.cCash);

            Recharge.put("CheckStatus", 0);
            Recharge.put("CheckID", Costanti.RicaricaDay.getTransToken());
            Recharge.put("Amount", importoRicaricato);
            Recharge.put("PayType", 4);
            Recharge.put("BPEIssuer", "Day");//Day
            Recharge.put("BPEType", "Day");//Day
            // Integer division gives the value of a single voucher, and any remainder is dropped:
            // 1250 cents over 5 vouchers gives 250, but 1000 over 3 gives 333. With zero vouchers
            // this division throws ArithmeticException.
            Recharge.put("BPEValue", importoRicaricato / Integer.parseInt(getTotalVoucher()));
            Recharge.put("BPEQty", Integer.parseInt(getTotalVoucher()));

            json_carrello.put("Recharge", Recharge);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        String bearer = "Bearer " + token;
        BaseActivity.VolleyCallback callback = new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                new CallManager.SendLogToServer("TicketDay_Success-statusPayment_writeCartaOk ", "info").execute();
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(result);
                } catch (JSONException e) {
                    new CallManager.SendLogToServer("TicketDay_Success-statusPayment_writeCartaOk-JSONException "+e.getLocalizedMessage(), "error").execute();
                    Alert.AlertAggiornamentoDati(getActivity(), result);
                    return;
                }
                if (jObj != null) {
                    int status = jObj.optInt("status", 0);
                    String info = jObj.optString("info");
                    // An empty info field is how the card server reports success. Any text in it
                    // is shown to the user and stops the chain before the capture.
                    if (info.equals("")) {
                        new CallManager.SendLogToServer("TicketDay_Success-statusPayment_writeCartaOk-OK ", "info").execute();

                    } else {
                        new CallManager.SendLogToServer("TicketDay_Success-statusPayment_writeCartaOk-KO "+info, "warning").execute();
                        // The vouchers are captured only once the card is credited
                        Alert.AlertAggiornamentoDati(getActivity(), info);
                        return;
                    }
                }
                // first=false makes the card read go on to concludiPagamento("capture"). Reaching
                // this call therefore means the card write was accepted.
                cardReadOK(false, Authorizedimporto,""+Costanti.UtenteLoggato.getIdForCartaOk(),""+Costanti.UtenteLoggato.getClient_codeForCartaOk(),token);
            }

            @Override
            public void onError(String result) {
                new CallManager.SendLogToServer("TicketDay_Success-statusPayment_writeCartaOk-Error "+result, "error").execute();
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        };
        CallManager.getInfoCartaOk(callback, bearer, json_carrello.toString(), Engine.CardCharge);
    }

    /**
     * Shows a one-button dialog. OK dismisses it and sends a back press to the activity, so the
     * user leaves the payment page.
     */
    public void AlertComunicazione(String msg) {
        new MaterialDialog.Builder(getActivity())
                .content(msg)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        getActivity().onBackPressed();
                    }
                })
                .positiveText(getResources().getString(R.string.ok))
                .show();

    }


    /**
     * Keeps all page navigation inside MyWebView and catches the two result URLs.
     */
    private class SimpleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            MyWebView = view;
            String From_URl = Uri.parse(url).getPath();

            Log.d("CALL", url);

            // Matching is on the exact URL string, so a success URL with extra query parameters
            // would be loaded like any other page. The success and cancel branches both run the
            // same status check, and the server's reply decides the outcome.
            if (url.equals(Costanti.urlTicketDay_Success)) {
                new CallManager.SendLogToServer("TicketDay_Success", "info").execute();
                if(!requestStarted)
                {
                    new CallManager.SendLogToServer("TicketDay_Success-statusPagamento", "info").execute();
                    checkStatusPaymentTicketDay();
                }

            } else if (url.equals(Costanti.urlTicketDay_Cancel)) {
                new CallManager.SendLogToServer("TicketDay_Cancel", "info").execute();
                if(!requestStarted)
                {
                    new CallManager.SendLogToServer("TicketDay_Cancel-statusPagamento", "info").execute();
                    checkStatusPaymentTicketDay();
                }
            } else {
                // Loading the URL ourselves and returning true keeps the page in this WebView
                // rather than handing it to an outside browser.
                MyWebView.loadUrl(url);
            }


            return true;
        }
    }

    /**
     * Makes the activity toolbar visible again whenever this screen stops, including when it is
     * replaced by the result screen.
     */
    @Override
    public void onStop() {
        super.onStop();

        ((Camst_Activity_Main) getActivity()).getToolBar().setVisibility(View.VISIBLE);

    }


    /**
     * Tells the payment server how to settle the vouchers: state is the voucher_operation for the
     * transaction token. In this class it is only ever called with "capture". A "success" status
     * with capture goes on to the registration, and any other operation opens the recharge screen.
     */
    public void concludiPagamento(String state){
        ((Camst_Activity_Main) getActivity()).showSpinner();
        Map<String, String> header = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("transaction_token", Costanti.RicaricaDay.getTransToken());
        params.put("voucher_operation", state);

        String authBasic = Base64.encodeToString((Costanti.base64_1 + ":" + Costanti.base64_2).getBytes(), Base64.NO_WRAP);
        header.put("DayAuthorization", "Basic " + authBasic);

        ((Camst_Activity_Main) getActivity()).showSpinner();

        BaseActivity.VolleyCallback callback = new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jObj != null) {
                    String status = jObj.optString("status");

                    if(status.equals("success"))
                    {
                        String paymentId = jObj.optString("payment_id");
                        String payedAmount = jObj.optString("payed_amount");

                        // A payed_amount that cannot be parsed falls back to "0.00". String.format
                        // uses the default locale, so 12.5 can come out as "12,50", which
                        // createInfoCardMovements turns back into 12.5.
                        double importo = 0;
                        String importoStr = "0.00";
                        try {
                            importo = Double.parseDouble(payedAmount);
                            importoStr = String.format("%.2f",importo);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if(state.equals("capture")) {
                            // When the MethodsDate flag is off, the login and fiscal receipt are
                            // skipped, and the movement is recorded with empty fiscal fields and
                            // an empty payment id.
                            if (MethodsDate.enableLoginMercurio()) {
                                doLoginMercurio(importoStr,paymentId);
                            } else {
                                createInfoCardMovements("","", "" , importoStr);
                            }
                        }
                        else
                        {
                            // Only reached for an operation other than capture. It pushes the
                            // recharge screen onto the back stack, above this page.
                            Camst_Fragment_CartaOk_Ricarica ricarica = new Camst_Fragment_CartaOk_Ricarica();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frameContent, ricarica);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                        }

                    }

                }

            }

            @Override
            public void onError(String result) {
                if (!result.isEmpty())
                    Alert.AlertAggiornamentoDati(getActivity(), result);
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        };
        CallManager.paymentTicketDay(getActivity(), callback, Engine.getContext(), params, header, Engine.API_TicketDay_esitoPagamento);

    }

    /**
     * Logs in to the Mercurio service with fixed credentials. A reply code of 0 counts as success.
     * Under the SIAF build, the fiscal registration is skipped and the movement is recorded
     * without a receipt. Otherwise the returned token is used to register the transaction.
     */
    public void doLoginMercurio(String importo,String paymentId) {

        Map<String, Object> params = new HashMap<>();
        Map<String, String> header = new HashMap<>();

        header.put("Authorization", "Basic " + Costanti.mercurio_Authorization);

        params.put("action", "login");
        params.put("password", "YOUR_PASSWORD");
        params.put("username", "service-account@shop.example");

        BaseActivity.VolleyCallback callback = new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                String Token = "";
                int numWarning = 0;

                try {
                    JSONObject object = new JSONObject(result);

                    Token = object.optString("token");
                    numWarning = object.optInt("code");
                    String message = object.optString("description");
                    // A non-zero code shows the service description as an error, and the chain
                    // stops there.
                    if (numWarning != 0) {
                            Alert.PopUP_Errore(message);
                    } else {
                        if(MethodsForVersion.isSiaf())
                        {
                            createInfoCardMovements("","",paymentId,importo);
                        }
                        else
                        {
                            registraTransazioneMercurio(Token,importo,paymentId);
                        }

                    }


                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(String error) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                Alert.PopUP_Errore(error);
            }
        };
        CallManager.Mercurio_Login(getActivity(), callback, Engine.getContext(), params, header, Engine.API_Mercurio_LOGIN);
    }

    /**
     * Registers the payment with Mercurio, using parameters built from the login token, the amount
     * and the vouchers in ticketArray. The movement is recorded only when the reply has code 0 and
     * contains data.rt_fiscal_receipt, and that receipt's id and url are passed on.
     */
    public void registraTransazioneMercurio(String token,String importo,String paymentId) {


        Map<String, String> header = new HashMap<>();
        header.put("Authorization", "Basic " + Costanti.mercurio_Authorization);

        Map<String, Object> params = MethodManager.createParametriMercurio(token, importo,ticketArray);


        BaseActivity.VolleyCallback callback = new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {


                int numWarning = 0;
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                try {
                    JSONObject object = new JSONObject(result);

                    numWarning = object.optInt("code");
                    String message = object.optString("description");
                    if (numWarning != 0) {
                        Alert.PopUP_Errore(message);
                    } else {

                        JSONObject data = object.optJSONObject("data");
                        if(data != null) {

                            JSONObject receipt = data.optJSONObject("rt_fiscal_receipt");

                            if(receipt != null) {

                                String fiscalID = receipt.optString("id");
                                String fiscalUrl = receipt.optString("url");
                                createInfoCardMovements(fiscalUrl,fiscalID,paymentId,importo);
                            }

                        }

                    }


                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(String error) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                Alert.PopUP_Errore(error);
            }
        };

        CallManager.Mercurio_Login(getActivity(), callback, Engine.getContext(), params, header, Engine.API_Mercurio_Insert);

    }


    /**
     * Reads the card and then picks the next step from first. With true it writes the recharge,
     * and with false, after the write, it captures the vouchers. This makes the card be read both
     * before and after it is credited.
     */
    public void cardReadOK(boolean first, String Authorizedimporto, String idUser, String clientCode,String token) {
        BaseActivity.VolleyCallback callback = new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {


                if(first)
                {
                    new CallManager.SendLogToServer("TicketDay_Success-statusPayment_cardReadOK ", "info").execute();
                    writeCartaOk(Authorizedimporto,token);
                }
                else
                {
                    new CallManager.SendLogToServer("TicketDay_Success-statusPayment_cardReadOK_concludoPagamento ", "info").execute();
                    concludiPagamento("capture");
                }

            }

            @Override
            public void onError(String error) {
                new CallManager.SendLogToServer("TicketDay_Success-statusPayment_cardReadOK_Error "+error, "error").execute();
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        };


        MethodManager.cardReadOK(idUser, clientCode,token, callback);

    }


    /**
     * Records the recharge as a card movement, then shows the result screen. The paymentID sent is
     * always the transaction token of the recharge, not the paymentID argument. The fiscal URL is
     * not sent at all and is only passed on to the result screen.
     */
    public void createInfoCardMovements(String fiscalUrl, String fiscalID, String paymentID, String importo) {

        Map<String, Object> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();

        params.put("status", 1);
        params.put("userId", Costanti.UtenteLoggato.getId());
        params.put("clientId", Costanti.UtenteLoggato.getClient_code());
        params.put("okCardCode", Costanti.card.getCodiceTessera());
        params.put("circuit", Costanti.card.getCCircuito());
        params.put("movementNumber", Costanti.card.getMovNr());
        // The movement time is the current time in the given format. The 0 argument is handled
        // inside MethodsDate.
        params.put("movementTime", MethodsDate.getNewStringFormat("yyyy-MM-dd HH:mm:ss", 0));
        params.put("movementType", "charge");
        params.put("chargeMethods", "ticket");
        params.put("restaurantCode", Costanti.codiceLocaleRicarica);
        params.put("ticketNumber", ""+getTotalVoucher());
        // Expects the amount as text with a dot or comma as separator, for example "12,50" becomes
        // 12.5. The euro sign is removed first.
        params.put("ticketValue", ""+(Double.parseDouble(importo.replace("€", "").replace(",", "."))));
        params.put("ticketDetails", getArrayTicket());
        params.put("creditValue", "0.00");
        params.put("discountValue", "0.00");
        // The card credits are kept in cents and sent in euros: 4350 becomes 43.5. These values
        // come from the card data in memory.
        params.put("ticketBalance", Double.parseDouble(""+Costanti.card.getCreditT())/100);
        params.put("creditBalance", Double.parseDouble(""+Costanti.card.getCreditC())/100);
        params.put("discountBalance", Double.parseDouble(""+Costanti.card.getCreditS())/100);
        params.put("paymentID", Costanti.RicaricaDay.getTransToken());
        params.put("fiscalID", fiscalID);

        headers.put("Token", Costanti.Token);

        ((Camst_Activity_Main) getActivity()).showSpinner();
        startMethodApi(headers, params, Engine.API_OK_Movement, fiscalUrl, fiscalID);
    }

    /**
     * Adds up the quantity of every stored voucher: two entries with quantities 3 and 2 give "5".
     * Returns "0" when ticketArray is empty.
     */
    public String getTotalVoucher()
    {
        int numeroVoucherTotali = 0;
        for (vouchers_TicketDay obj: ticketArray) {

            numeroVoucherTotali +=  obj.getQuantity();

        }

        return ""+numeroVoucherTotali;
    }

    /**
     * Expands each stored voucher into one JSON entry per unit, so a voucher with quantity 3 gives
     * three entries with the same value. The number of entries therefore matches getTotalVoucher.
     */
    public String getArrayTicket()
    {

        JSONArray ticketDetails = new JSONArray();

        for (vouchers_TicketDay obj: ticketArray) {


            for(int i =0; i<obj.getQuantity();i++)
            {
                JSONObject json_obj = new JSONObject();
                try {
                    json_obj.put("value",obj.getAmount());
                    json_obj.put("type","TicketDay");
                    ticketDetails.put(json_obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }


        return ticketDetails.toString();
    }

    /**
     * Sends the movement to the given API and opens the result screen on success, passing along
     * the fiscal URL and id. The response body is not read. On error, the server text is shown and
     * the user stays on this screen.
     */
    public void startMethodApi(final Map<String, String> header, final Map<String, Object> params, final String APImethod, final String fiscalUrl, final String fiscalID) {


        BaseActivity.VolleyCallback CallBack = new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                ((Camst_Activity_Main) getActivity()).hideSpinner();

                esitoRicaricaConCartaDiCredito(fiscalUrl, fiscalID);


            }

            @Override
            public void onError(String result) {
                Alert.AlertAggiornamentoDati(getActivity(), result);
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        };
        CallManager.sendCarrello(getActivity(), CallBack, Engine.getContext(), params, header, APImethod);
    }

    public void esitoRicaricaConCartaDiCredito(String url, String ID) {

        // The result screen gets the fiscal receipt's url and id as arguments. These are empty
        // strings when no receipt was made.
        Fragment fragment = new Camst_Fragment_CartaOk_EsitoRicarica();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("id", ID);
        fragment.setArguments(args);

        fragmentTransaction.replace(R.id.frameContent, fragment);
        fragmentTransaction.addToBackStack(null);

        // The pop and the replace are both queued, and the pop runs first, so the payment page's
        // back-stack entry is removed and back from the result screen does not return to it.
        fragmentManager.popBackStack();
        fragmentTransaction.commit();


    }

}
