/*
 * Runs the startup chain: it fetches optional per-version settings, checks the server for a newer
 * app version, configures payment endpoints, then restores the saved session or sends the user to
 * login. Each step starts the next one from its network callback. The order is onCreate, then
 * checkImpostazioni and objImpostazioni when a settings link exists, then ControllaUpdate,
 * getUpdate, avvioApp, getInfoUtenteUpdated and Get_DatiParametrici, and finally Get_Allergeni and
 * getLocali. The steps share state through static fields of Costanti and Engine and through
 * preferences, which are cleared whenever the session cannot be restored.
 */
package it.wiz.camst.app.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.Allergeni;
import it.wiz.camst.app.Beans.Parametrizzazione;
import it.wiz.camst.app.Beans.Utente;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;
import it.wiz.camst.utils.TagCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Camst_Activity_Splash extends AppCompatActivity {

    /**
     * Stored user JSON read from preferences in ControllaUpdate; avvioApp treats null as no saved
     * session.
     */
    String Utente ;
    /**
     * Stored session token, used only when Utente is also present.
     */
    String token;
    /**
     * Compared with the running app's package name to choose the splash colors and logo in
     * Get_DatiParametrici.
     */
    static String PACKAGE_NAME_GUSTAVO = "it.wiz.camst.Gustavo";

    ImageView ImmagineLogo ;
    RelativeLayout rl_splash;
    TextView Testo_Custom_Splash;


    /**
     * Date string for the menu day, set in callBackFromLocali.
     */
    String dataMenu = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(MethodsForVersion.isTavolamica()){
            setContentView(R.layout.layout_activity_splash);
        }else{
            setContentView(R.layout.layout_activity_splash_1);
        }
        ImmagineLogo = findViewById(R.id.imageView2);
        rl_splash =  findViewById(R.id.rl_splash);
        Testo_Custom_Splash = findViewById(R.id.textsplash);


        // A launch action of news or coupon is recorded in Costanti.OpenPush; any other action, or
        // none, leaves that value untouched.
        if(getIntent().getAction() != null){
            if(getIntent().getAction().equals("news")){
                Costanti.OpenPush = "news";
            }
            if(getIntent().getAction().equals("coupon")){
                Costanti.OpenPush = "coupon";
            }
        }



        // With no settings link the per-version flags are skipped and the chain goes straight to
        // the update check. Otherwise ControllaUpdate runs only after the settings response, or
        // its failure, has been handled.
        String Link = MethodManager.getLinkFromApplication();

        if(Link.isEmpty()){
          ControllaUpdate();
        }else{
            checkImpostazioni(Link);
        }

    }


    /**
     * Loads the saved session and device data into fields and statics, then asks the server for
     * app data. A successful response goes to getUpdate; any error skips the version check and
     * starts the app directly.
     */
    public void ControllaUpdate() {
        Utente      =  Engine.getPrefMan().getString(Costanti.Pref_UTENTE, null);
        Costanti.TabletVersionAttivata = Engine.getPrefMan().getBoolean(Costanti.PrefTablet,false);
        token  =  Engine.getPrefMan().getString(Costanti.Pref_TOKEN_UTENTE, null);
            Costanti.TokenPushNotification = Engine.getPrefMan().getString(Costanti.Pref_Token_Push,null);
            // The device id is the platform ANDROID_ID, which SendTokenToServer later sends along
            // with the push token.
            Costanti.DeviceId = Settings.Secure.getString(Engine.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        // Writes the push token back under the same key whenever one was found.
        if(Costanti.TokenPushNotification != null){
            Engine.getPrefMan().saveString(Costanti.Pref_Token_Push, Costanti.TokenPushNotification);
        }

        //chiamata per vedere se l'applicazione ha bisogno di aggiornamento


            BaseActivity.VolleyCallback callback = new BaseActivity.VolleyCallback() {
                @Override
                public void onSuccess(String result) {
                    getUpdate(result);
                }

                @Override
                public void onError(String error) {
                    startApplication();
                }
            };


        String url = Engine.BaseUrlMMTA+ Costanti.UrlDatiApp;
        // The URL template receives two format arguments, in this order: the md5 of Token2 and the
        // project code.
        CallManager.getAllergens(Camst_Activity_Splash.this, callback,Engine.getContext(),"", String.format(url,MethodManager.md5(Costanti.Token2),Costanti.ProjectCode));

    }


    /**
     * Decides whether to stop on an update prompt. The app carries on when the response is
     * unreadable, its status is not ok, androidVersion is missing or empty or can't be parsed, or
     * it is not higher than the installed version code.
     */
    private void getUpdate(String response) {

            JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean requestUpdate = false;
        if (jsonObject != null) {
            String status = jsonObject.optString("status");
            if (status != null && status.equalsIgnoreCase("ok")) {
                String version = jsonObject.optString("androidVersion");
                if (version != null && !version.isEmpty()) {
                    try {
                        // The comparison is numeric: server 42 against installed 41 requests an
                        // update, while 41 against 41 does not. A non-numeric value on either side
                        // throws, the exception is swallowed, and requestUpdate stays false.
                        if (Integer.parseInt(version) > Integer.parseInt(Engine.getVersionCode())) {
                            requestUpdate = true;
                        }
                    } catch (Exception e) {
                    }

                    if (requestUpdate) {
                        try {
                            // The dialog's button opens this package's store page through the
                            // market scheme. If no app handles that scheme, it falls back to the
                            // web store page.
                            Alert.alertComunicazioneCallBack(Camst_Activity_Splash.this, "Aggiornamento Richiesto", "Attenzione è disponibile un aggiornamento.", "Aggiorna", null,new BaseActivity.Callback() {
                                @Override
                                public void getResult(String result) {
                                    try{
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                    }
                                }

                            });
                        } catch (Exception e) {
                        }
                        // Returning here skips startApplication, so the user stays on the splash
                        // screen behind the prompt.
                        return;
                    }
                }
            }
        }


        startApplication();


    }


    /**
     * Fetches the remote settings from Link. On failure, configuration still runs with whatever
     * flag values Costanti already holds, and the chain continues with the update check.
     */
    public void checkImpostazioni(String Link){
        HashMap<String,String> parametri  = new HashMap<>();
        BaseActivity.VolleyCallback callback = new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                objImpostazioni(result);
            }

            @Override
            public void onError(String error) {
                Engine.InitConfiguration();
                ControllaUpdate();
            }
        };

        CallManager.checkUpdate(Camst_Activity_Splash.this, callback,Engine.getContext(), parametri,Link);

    }


    /**
     * Reads the flags for this exact version code from the android object, using the string
     * returned by Engine.getVersionCode as the key.
     */
    private void objImpostazioni(String response) {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The defaults are reset before parsing. An unreadable response, or a version with no
        // entry, therefore gives production payments, no beta endpoint and production card
        // handling.
        Costanti.PagamentoAxerveProduction =   true;
        Costanti.ForceBetaEndpoint =   false;
        Costanti.CartaOkProduction = true;
        if (jsonObject != null) {
            JSONObject androidObj = jsonObject.optJSONObject("android");
            if (androidObj != null) {
               JSONObject versionObj = androidObj.optJSONObject(Engine.getVersionCode());
                if (versionObj != null) {
                    // Example: on version code 41, if the android object's 41 entry holds only
                    // forceBeta true, ForceBetaEndpoint becomes true and both production flags
                    // stay true.
                    Costanti.PagamentoAxerveProduction = versionObj.optBoolean("axerveProduction", true);
                    Costanti.ForceBetaEndpoint = versionObj.optBoolean("forceBeta", false);
                    Costanti.CartaOkProduction = versionObj.optBoolean("cartaOkProduction", true);
                }

            }
        }
        // The flags are set before Engine.InitConfiguration runs. ControllaUpdate follows on both
        // the success path and the error path, so the chain always continues.
        Engine.InitConfiguration();
        ControllaUpdate();
    }


    /**
     * Refreshes the logged-in user with the stored token. Only a user object with a non-null id
     * restores the session. A missing user, a null id, unparsable JSON or a request error all
     * clear the user, password, session token and push token, then open login.
     */
    public void getInfoUtenteUpdated(){

        BaseActivity.VolleyCallback callback = new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    JSONObject jsonObjectUtente = jsonObject.optJSONObject("user");
                    if(jsonObjectUtente != null){
                        if(!jsonObjectUtente.isNull("id")) {
                            Costanti.UtenteLoggato = new Utente(jsonObjectUtente);
                            Costanti.TokenUtenteLoggato = jsonObject.optString("token");

                            // The saved password is copied onto the new Utente before it is
                            // serialized back, so the stored user JSON keeps it.
                            String Psw = Engine.getPrefMan().getString(Costanti.Pref_PASS, null);
                            if (Psw !=null) {
                                Costanti.UtenteLoggato.setPassword(Psw);
                            }

                            Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, Costanti.UtenteLoggato.getJSON());
                            Engine.getPrefMan().saveString(Costanti.Pref_TOKEN_UTENTE, Costanti.TokenUtenteLoggato);

                            // SendTokenToServer reads UtenteLoggato, which is set just above, and
                            // the push token loaded in ControllaUpdate.
                            if(Costanti.TokenPushNotification != null){
                                SendTokenToServer();
                            }

                            // Continues the chain to the parametric data and, from there, to the
                            // allergens and the store list.
                            Get_DatiParametrici();

                        }else{
                            Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, null);
                            Engine.getPrefMan().saveString(Costanti.Pref_PASS, null);
                            Engine.getPrefMan().saveString(Costanti.Pref_TOKEN_UTENTE, null);
                            Engine.getPrefMan().saveString(Costanti.Pref_Token_Push, null);
                            Alert.StartActivity(Camst_Activity_Splash.this,Camst_Activity_Login.class);
                        }
                    }else{
                        Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, null);
                        Engine.getPrefMan().saveString(Costanti.Pref_PASS, null);
                        Engine.getPrefMan().saveString(Costanti.Pref_TOKEN_UTENTE, null);
                        Engine.getPrefMan().saveString(Costanti.Pref_Token_Push, null);
                        Alert.StartActivity(Camst_Activity_Splash.this,Camst_Activity_Login.class);
                    }



                } catch (JSONException e) {
                    Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, null);
                    Engine.getPrefMan().saveString(Costanti.Pref_PASS, null);
                    Engine.getPrefMan().saveString(Costanti.Pref_TOKEN_UTENTE, null);
                    Engine.getPrefMan().saveString(Costanti.Pref_Token_Push, null);

                    Alert.StartActivity(Camst_Activity_Splash.this,Camst_Activity_Login.class);
                }


            }

            @Override
            public void onError(String error) {
                Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, null);
                Engine.getPrefMan().saveString(Costanti.Pref_PASS, null);
                Engine.getPrefMan().saveString(Costanti.Pref_TOKEN_UTENTE, null);
                Engine.getPrefMan().saveString(Costanti.Pref_Token_Push, null);
                Alert.StartActivity(Camst_Activity_Splash.this,Camst_Activity_Login.class);
            }
        };

        CallManager.updateUser(Camst_Activity_Splash.this, callback,Engine.getContext(), "",Engine.API_Profile);
    }



    /**
     * Shared by the update check and its error path; it only delegates to avvioApp.
     */
    public void startApplication(){
        avvioApp();
    }




    /**
     * Chooses the payment keys and base URLs before any user routing, then builds the payment
     * endpoints from the chosen base.
     */
    public void avvioApp() {

        // This is true unless the remote settings set axerveProduction to false. The else branch
        // uses the test keys and URLs held in Costanti.
        if(Costanti.PagamentoAxerveProduction) {
            Engine.KeyGestPay = MethodManager.getKeyGestPay();
            Engine.Shoplogin = MethodManager.getShopLogin();
            Engine.API_GESTPAY_BaseUrl = Costanti.LinkBancaSellaEcommerce;
            Engine.API_BaseUrl = Costanti.LinkGestPay;
        }else{
            Engine.KeyGestPay = Costanti.KeyGestPay;
            Engine.Shoplogin = Costanti.ShopLoginGestPay;
            Engine.API_GESTPAY_BaseUrl = Costanti.GestPaySandBox;
            Engine.API_BaseUrl = Costanti.gestpay_test;
        }

        // Each endpoint is the base followed by a fixed path. A base ending in a slash gives base
        // plus payment/create/ and so on; a base without a trailing slash is joined without one.
        Engine.CreatePaymentGestPay   = Engine.API_GESTPAY_BaseUrl+ "payment/create/";
        Engine.SubmitPaymentGestPay   = Engine.API_GESTPAY_BaseUrl + "payment/submit/";
        Engine.DeletePayment          = Engine.API_GESTPAY_BaseUrl + "payment/cancel/";
        Engine.RefundPayment          = Engine.API_GESTPAY_BaseUrl + "payment/refund/";
        Engine.DetailsPaymentGestPay  = Engine.API_GESTPAY_BaseUrl+ "payment/detail/";


        // Only a saved user together with a saved token refreshes the session. A saved user
        // without a token clears all four keys. With no saved user, only the user and password are
        // cleared, keeping any token and push token, before login opens.
        if(Utente != null){
            if(token != null) {
                Costanti.TokenUtenteLoggato = token;
                getInfoUtenteUpdated();
            }else{
                Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, null);
                Engine.getPrefMan().saveString(Costanti.Pref_PASS, null);
                Engine.getPrefMan().saveString(Costanti.Pref_TOKEN_UTENTE, null);
                Engine.getPrefMan().saveString(Costanti.Pref_Token_Push, null);
                Alert.StartActivity(Camst_Activity_Splash.this, Camst_Activity_Login.class);
            }
        }else{
            Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, null);
            Engine.getPrefMan().saveString(Costanti.Pref_PASS, null);
            Alert.StartActivity(Camst_Activity_Splash.this,Camst_Activity_Login.class);
        }

    }

    /**
     * Loads the parametric data into Costanti.DatiParametrici, styles the splash screen for the
     * running package or variant, then starts Get_Allergeni and getLocali. A JSON error or a
     * request error ends the chain here with no navigation.
     */
    public  void Get_DatiParametrici(){
        BaseActivity.VolleyCallback callback = new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try{
                    JSONObject jsonObject=new JSONObject(result);
                    Costanti.DatiParametrici = new Parametrizzazione(jsonObject);
                    Testo_Custom_Splash.append("");
                    // A package matching PACKAGE_NAME_GUSTAVO takes precedence over the variant
                    // check below.
                    if (Engine.getContext().getApplicationContext().getPackageName().equals(PACKAGE_NAME_GUSTAVO)) {
                        rl_splash.setBackgroundColor(MethodsForVersion.getColore2());
                        ImmagineLogo.setImageDrawable(getResources().getDrawable(R.mipmap.logo));
                    } else if(MethodsForVersion.isTavolamica()){
                        rl_splash.setBackgroundColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
                        ImmagineLogo.setImageDrawable(getResources().getDrawable(R.mipmap.tavola_marketing));
                    }
                    else {
                        rl_splash.setBackgroundColor(Engine.getContext().getResources().getColor(R.color.clr_white));
                        ImmagineLogo.setImageDrawable(getResources().getDrawable(R.mipmap.logo));
                    }


                    Get_Allergeni();
                    getLocali();

                }catch (JSONException ex){}
            }

            @Override
            public void onError(String error) {
            }
        };



        CallManager.getParametri(Camst_Activity_Splash.this, callback, Engine.getContext(),"", Engine.API_DatiPara+MethodManager.getDatiParametrici());

    }


    /**
     * Fetches the allergen list into Costanti.DatiAllergeni, which is replaced on each success. A
     * response without an allergens array leaves an empty list. structListPlates is emptied before
     * the request is made.
     */
    public  void Get_Allergeni(){

        Costanti.structListPlates = new ArrayList<>();
        BaseActivity.VolleyCallback callback = new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try{
                    JSONObject jsonObject=new JSONObject(result);
                    JSONArray jsonArray = jsonObject.optJSONArray("allergens");
                    Costanti.DatiAllergeni = new ArrayList<>();
                    if(jsonArray != null){
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject allergeneItem = jsonArray.optJSONObject(i);
                            Allergeni allergeni = new Allergeni(allergeneItem);
                            Costanti.DatiAllergeni.add(allergeni);
                        }

                    }


                }catch (JSONException ex){}
            }

            @Override
            public void onError(String error) {
            }
        };


        CallManager.getAllergens(Camst_Activity_Splash.this, callback, Engine.getContext(),"",Engine.API_Allergeni+MethodManager.getDatiAllergeni());

    }


  /**
   * Posts the push token together with the os, user id and device id, and passes no tag. It reads
   * UtenteLoggato, so it must run only after the user has been restored.
   */
  public  void SendTokenToServer(){
      MultipartBody formBody = new MultipartBody.Builder()
              .setType(MultipartBody.FORM)
              .addFormDataPart("token", Costanti.TokenPushNotification)
              .addFormDataPart("os","android")
              .addFormDataPart("userId",Costanti.UtenteLoggato.getId()+"")
              .addFormDataPart("deviceId",Costanti.DeviceId)
              .build();
      BaseActivity.genericCallAsynck(formBody, null,Engine.API_TOKEN, null, Camst_Activity_Splash.this, "");
    }




        /**
         * Requests the store list for the user's client code, signed with the md5 of Token2
         * followed by the client code. The store list is reset first, and the response is handled
         * under the elencoLocale tag.
         */
        public void getLocali() {
            final String code = MethodManager.md5(Costanti.Token2 + Costanti.UtenteLoggato.getClient_code());
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("code", code)
                    .addFormDataPart("clientCode", Costanti.UtenteLoggato.getClient_code())
                    .build();

            Costanti.structLustStores = new ArrayList<>();
            BaseActivity.genericCallAsynck(formBody, null, Engine.API_LISTALOCALI, null, Camst_Activity_Splash.this, TagCallBack.elencoLocale);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }



   /**
    * Stores the date string for the given day value, then loads that day's menu. The day is also
    * sent as text, so day 3 is sent as the string 3.
    */
   public void callBackFromLocali(int day){
        dataMenu = MethodsDate.getStringDataOdierna(day);
       getMenuLocale(""+day);
   }

    /**
     * Clears the same four session keys that a failed refresh clears, then opens login.
     */
    public void callBackForLogout(){

        Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, null);
        Engine.getPrefMan().saveString(Costanti.Pref_PASS, null);
        Engine.getPrefMan().saveString(Costanti.Pref_TOKEN_UTENTE, null);
        Engine.getPrefMan().saveString(Costanti.Pref_Token_Push, null);
        Alert.StartActivity(Camst_Activity_Splash.this,Camst_Activity_Login.class);

    }

    public void callBackFromMenu(){
        Alert.StartActivity(Camst_Activity_Splash.this, Camst_Activity_Main.class);
    }


    /**
     * Finds the user's store by shop id. With no match, the plate list is emptied and the main
     * screen opens without a menu. Otherwise the request is signed with the md5 of Token2, the
     * store code and the day joined together; for example, code R1 and day 0 hash Token2 followed
     * by R10. The response is handled under the menuLocale tag, with the day passed along.
     */
    public void getMenuLocale(final String day) {
        Costanti.LocaleSelezionato =  Engine.FindLocaleByCode(Costanti.UtenteLoggato.getShop_id());
        if(Costanti.LocaleSelezionato == null){
            Costanti.structListPlates = new ArrayList<>();
            Alert.StartActivity(Camst_Activity_Splash.this,Camst_Activity_Main.class);
        }else{
            final String code = MethodManager.md5(Costanti.Token2 + Costanti.LocaleSelezionato.getCode() + day);
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("restaurantCode", Costanti.LocaleSelezionato.getCode())
                    .addFormDataPart("date", day)
                    .addFormDataPart("code", code)
                    .build();

            // Plates are cleared before the request so that no list from an earlier call is left
            // in place.
            Costanti.structListPlates = new ArrayList<>();
            BaseActivity.genericCallAsynck(formBody, day,Engine.API_ELENCOMENU, null, Camst_Activity_Splash.this, TagCallBack.menuLocale);
        }


    }




}
