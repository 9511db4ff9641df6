/*
 * Signs a user in and loads the data the app needs before leaving the login screen. A tap on the
 * login button posts email and password to the login API. On success the user and token are stored
 * in the shared Costanti fields and in preferences. The calls then run in a fixed order:
 * parameters, allergens and the restaurant list, each started from the previous one's success
 * callback. The spinner stays visible while this runs and is hidden on each failure. The screen
 * also handles password recovery, the support email link, and locking to portrait or reverse
 * portrait from the orientation sensor.
 */
package it.wiz.camst.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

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
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every step of the login chain reads Costanti.UtenteLoggato, so Get_DatiParametrici,
 * Get_Allergeni, getLocali and start must only run after a successful login has set it.
 */
public class Camst_Activity_Login extends AppCompatActivity {


    private TextView labelBenvenuto;
    RelativeLayout Spinner;
    TextView Bt_Login;
    TextView Bt_Registrazione;
    TextView PAssForget;
    TextView EmailSupporto;
    ImageView showHideBtn;
    EditText edt_Username;
    EditText edt_Password;
    /**
     * Written by callBackFromLocali with the date string that MethodsDate builds for the selected
     * day.
     */
    private String dataMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Tavolamica layout must provide the same view ids as the default one, because every
        // findViewById below is shared by both.
        if (MethodsForVersion.isTavolamica()) {
            setContentView(R.layout.layout_activity_login_tavolamica);
        } else {
            setContentView(R.layout.layout_activity_login);
        }

        // The listener is created here but only enabled in onResume and disabled in onPause, so
        // sensor updates arrive only while the screen is in the foreground.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                orientationChanged(orientation);
            }
        };

        labelBenvenuto = findViewById(R.id.textView7);
        Bt_Login = findViewById(R.id.Bt_Login);
        Bt_Registrazione = findViewById(R.id.Bt_Registrazione);
        edt_Username = findViewById(R.id.edt_username);
        edt_Password = findViewById(R.id.edt_password_login);
        PAssForget = findViewById(R.id.textView25);
        EmailSupporto = findViewById(R.id.textView33);
        showHideBtn = findViewById(R.id.imageView45);

        Spinner = findViewById(R.id.Rl_Spinner);

        // The CartaOk variant recolours the eye icon, both buttons and the welcome text after the
        // layout is inflated, overriding the layout colours.
        if (MethodsForVersion.isCartaOk()) {
            showHideBtn.setImageTintList(MethodsForVersion.getGialloCartaOk());
            Bt_Login.setBackgroundTintList(MethodsForVersion.getGialloCartaOk());
            Bt_Registrazione.setBackgroundTintList(MethodsForVersion.getRossoCartaok());
            labelBenvenuto.setTextColor(getResources().getColor(R.color.cartaok_giallo));
        }

        TextView v = findViewById(R.id.versione);
        v.setText(Engine.getVersion());

        EmailSupporto.setText(Engine.Email);

        // Opens a chooser of mail apps with a mailto address taken from Engine.Email, prefilled
        // with a placeholder subject and body.
        EmailSupporto.setOnClickListener(view -> {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", Engine.Email, null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Body");
            startActivity(Intent.createChooser(emailIntent, "Contatta l'assistenza"));
        });

        Bt_Registrazione.setOnClickListener(view -> startActivity(new Intent(this, Camst_Activity_Registrazione.class)));

        showHideBtn.setOnClickListener(view -> {
            // Checks by identity against the shared PasswordTransformationMethod instance: a
            // masked field becomes readable, and any other state goes back to masked, so each tap
            // switches between the two.
            if (edt_Password.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                edt_Password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                edt_Password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        // Shows a non-cancelable dialog with an email input; an empty entry only shows a toast and
        // sends no request, any other text goes to ForgetPassword.
        PAssForget.setOnClickListener(view -> mostraPopup(Camst_Activity_Login.this,
                getResources().getString(R.string.recupera),
                null,
                true,
                (dialog, sequence) -> {
                    if (sequence.toString().isEmpty()) {
                        Toast.makeText(Engine.getContext(), getResources().getString(R.string.email_mancante), Toast.LENGTH_LONG).show();
                    } else {
                        ForgetPassword(sequence.toString());
                    }
                },
                getResources().getString(R.string.ok),
                null)
        );

        Bt_Login.setOnClickListener(view -> {
            // Both fields must be non-empty before any request is made; otherwise the spinner is
            // hidden and a missing-data popup is shown.
            if (!edt_Username.getText().toString().isEmpty()) {
                if (!edt_Password.getText().toString().isEmpty()) {
                    hideKeyboard();

                    Spinner.setVisibility(View.VISIBLE);
                    Map<String, String> postParam = new HashMap<>();

                    postParam.put("email", edt_Username.getText().toString().replace(" ", ""));
                    postParam.put("password", edt_Password.getText().toString());
                    postParam.put("project_code", Costanti.ProjectCode);

                    CallManager.Method_PostForm(this, new BaseActivity.VolleyCallback() {
                        @Override
                        public void onSuccess(final String jSon) {
                            try {

                                // The response counts as a login only when it has a "user" object
                                // with a non-null "id"; any other shape shows the server "error"
                                // text in a popup.
                                JSONObject jObjLogin = new JSONObject(jSon);

                                JSONObject user = jObjLogin.optJSONObject("user");

                                String errore = "Errore generico login";


                                if (user != null) {

                                    if (!user.isNull("id")) {

                                        // The user, token and typed password are kept both in
                                        // memory and in preferences, where later screens can read
                                        // them back.
                                        Costanti.UtenteLoggato = new Utente(user);
                                        Costanti.UtenteLoggato.setToken(jObjLogin.optString("token"));
                                        Costanti.TokenUtenteLoggato = jObjLogin.optString("token");
                                        Costanti.UtenteLoggato.setPassword(edt_Password.getText().toString());

                                        Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, Costanti.UtenteLoggato.getJSON());
                                        Engine.getPrefMan().saveString(Costanti.Pref_PASS, Costanti.UtenteLoggato.getPassword());
                                        Engine.getPrefMan().saveString(Costanti.Pref_TOKEN_UTENTE, Costanti.TokenUtenteLoggato);

                                        // Starts the chain of calls. The spinner stays visible
                                        // through parameters, allergens and restaurants until a
                                        // step fails or the next screen opens.
                                        Get_DatiParametrici();

                                    }else {
                                        Spinner.setVisibility(View.GONE);
                                        String error = jObjLogin.optString("error");
                                        if (error != null) {
                                            Alert.PopUP_Errore(jObjLogin.optString("error"));
                                        } else {
                                            Alert.PopUP_Errore(errore);
                                        }
                                    }

                                }else {
                                    Spinner.setVisibility(View.GONE);
                                    String error = jObjLogin.optString("error");
                                    if (error != null) {
                                        Alert.PopUP_Errore(jObjLogin.optString("error"));
                                    }else Alert.PopUP_Errore(errore);
                                }


                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(final String jSon) {
                            Spinner.setVisibility(View.GONE);
                            // Two exact server messages are replaced by localized strings; any
                            // other non-empty text is shown as received, and an empty one gets a
                            // generic Italian message.
                            if (jSon.equals("Le credenziali inserite non sono valide")) {
                                Alert.PopUP_Errore(Engine.getContext().getResources().getString(R.string.incongruenza));
                            } else if (jSon.equals("L'utente non risulta attivo")) {
                                Alert.PopUP_Errore(Engine.getContext().getResources().getString(R.string.utente_non_attivo));
                            } else {
                                if (!TextUtils.isEmpty(jSon)) {
                                    Alert.PopUP_Errore(jSon);
                                } else {
                                    Alert.PopUP_Errore("Si \u00e8 verificato un errore");
                                }
                            }
                        }

                    }, Engine.getContext(), postParam, Engine.API_LOGIN);

                } else {
                    Spinner.setVisibility(View.GONE);
                    Alert.PopUP_Errore(getResources().getString(R.string.dati_mancanti));
                }
            } else {
                Spinner.setVisibility(View.GONE);
                Alert.PopUP_Errore(getResources().getString(R.string.dati_mancanti));
            }

        });

    }

    /**
     * Hides the soft keyboard before the spinner appears; nothing happens if no view has focus or
     * the service is missing.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();

        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Second step of the login chain. It sends the user's client code together with a "code"
     * value: MethodManager.md5 applied to Costanti.Token2 followed by that client code. The
     * parameter string is both passed to CallManager and appended to the API URL.
     */
    public void Get_DatiParametrici() {

        ArrayList<String> paramName = new ArrayList<>();
        ArrayList<String> paramValue = new ArrayList<>();
        paramName.add("clientCode");
        paramName.add("code");

        paramValue.add(Costanti.UtenteLoggato.getClient_code());
        paramValue.add(MethodManager.md5(Costanti.Token2 + Costanti.UtenteLoggato.getClient_code()));

        final String params = MethodManager.getParams(paramName, paramValue);

        CallManager.getParametri(
                this,
                new BaseActivity.VolleyCallback() {
                    @Override
                    public void onSuccess(final String result) {
                        try {
                            JSONObject jObjParam = new JSONObject(result);

                            // Replaces the shared parameter set, which the following branch reads
                            // right away to check whether the CartaOK feature is on.
                            Costanti.DatiParametrici = new Parametrizzazione(jObjParam);

                            if (Costanti.DatiParametrici.getParam_FunzioniApp().isCartaOK()) {
                                // The card read runs only when the user has a CartaOK card code
                                // and a non-empty shop id. It runs after the token call returns,
                                // while Get_Allergeni below starts at once without waiting for it.
                                if (Costanti.UtenteLoggato.getOk_card_code() != null && !Costanti.UtenteLoggato.getShop_id().equals("")) {
                                    MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                                        @Override
                                        public void onSuccess(String token) {
                                            MethodManager.cardReadOK("" + Costanti.UtenteLoggato.getIdForCartaOk(), "" + Costanti.UtenteLoggato.getClient_codeForCartaOk(), token, null);
                                        }

                                        // A failed token request is ignored here, so login
                                        // continues without the card read.
                                        @Override
                                        public void onError(String error) {

                                        }
                                    });

                                }
                            }
                            // Reached on every successful parse, whatever the CartaOK branch does.
                            Get_Allergeni();

                        } catch (JSONException e) {
                            // A parse failure stops the chain here with only the spinner hidden
                            // and no popup.
                            Spinner.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(final String result) {
                        Spinner.setVisibility(View.GONE);

                        Alert.PopUP_Errore(result);
                    }
                },
                Engine.getContext(),
                params,
                Engine.API_DatiPara + params
        );
    }

    /**
     * Third step of the login chain. It is keyed on the user's project code rather than the client
     * code, with the same kind of md5 "code" value. An empty string is passed as the params
     * argument, and the query travels only in the URL.
     */
    public void Get_Allergeni() {

        ArrayList<String> paramName = new ArrayList<>();
        ArrayList<String> paramValue = new ArrayList<>();
        paramName.add("projectCode");
        paramName.add("code");

        paramValue.add(Costanti.UtenteLoggato.getProject_code());

        paramValue.add(MethodManager.md5(Costanti.Token2 + Costanti.UtenteLoggato.getProject_code()));

        final String params = MethodManager.getParams(paramName, paramValue);

        CallManager.getAllergens(
                this,
                new BaseActivity.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject ja = new JSONObject(result);

                            JSONArray jsonarray = ja.optJSONArray("allergens");

                            // The shared allergen list is always replaced, so a response without
                            // an "allergens" array leaves it empty rather than keeping older
                            // entries.
                            Costanti.DatiAllergeni = new ArrayList<>();

                            if (jsonarray != null) {
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jresult = jsonarray.optJSONObject(i);
                                    Allergeni Allergene = new Allergeni(jresult);
                                    Costanti.DatiAllergeni.add(Allergene);
                                }
                            }
                            // Restaurants are loaded only after the allergens are stored, so the
                            // next steps can rely on Costanti.DatiAllergeni being set.
                            getLocali();

                        } catch (JSONException e) {
                            Spinner.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String result) {
                        Spinner.setVisibility(View.GONE);
                        Alert.PopUP_Errore(result);
                    }
                },
                Engine.getContext(),
                "",
                Engine.API_Allergeni + params
        );
    }

    /**
     * Clears the shared store list, then posts the client code and its md5 "code" value as a
     * multipart form. The call is tagged TagCallBack.elencoLocale, with no date and no spinner
     * passed along.
     */
    public void getLocali() {

        Costanti.structLustStores = new ArrayList<>();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("code", MethodManager.md5(Costanti.Token2 + Costanti.UtenteLoggato.getClient_code()))
                .addFormDataPart("clientCode", Costanti.UtenteLoggato.getClient_code());
        RequestBody postData = builder.build();
        // Call Launcher

        BaseActivity.genericCallAsynck(postData, null,
                Engine.API_LISTALOCALI,
                null,
                Camst_Activity_Login.this,
                TagCallBack.elencoLocale);
    }

    /**
     * If no restaurant is selected, no menu request is made and start() runs at once. Otherwise
     * the plate list is cleared and the menu for that restaurant and date is requested, tagged
     * menuLocale.
     */
    public void getMenuLocale(String Data) {

        Costanti.structListPlates = new ArrayList<>();

        if (Costanti.LocaleSelezionato == null) {
            start();
        } else {
            Costanti.structListPlates = new ArrayList<>();

            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("restaurantCode", Costanti.LocaleSelezionato.getCode())
                    .addFormDataPart("date", Data)

                    .addFormDataPart("code", MethodManager.md5(Costanti.Token2 + Costanti.LocaleSelezionato.getCode() + Data));
            RequestBody postData = builder.build();
            // Call Launcher

            BaseActivity.genericCallAsynck(postData, Data,
                    Engine.API_ELENCOMENU,
                    Spinner,
                    Camst_Activity_Login.this,
                    TagCallBack.menuLocale);
        }


    }

    /**
     * Stores the formatted date for the day in dataMenu but passes the day number itself as text
     * to getMenuLocale; for day 3 the request's date field is "3".
     */
    public void callBackFromLocali(int day) {
        dataMenu = MethodsDate.getStringDataOdierna(day);

            getMenuLocale("" + day);

    }

    /**
     * Final step after login. A password_recovery value of exactly 1 forces a non-cancelable
     * dialog that opens the password change screen with "toLogin" set to true. Otherwise users
     * without a shop id go to the post-login screen and the rest go to the main screen.
     */
    public void start() {
        if (Costanti.UtenteLoggato.getPassword_recovery() == 1) {
            mostraPopup(Camst_Activity_Login.this,
                    getResources().getString(R.string.title_pass_provv),
                    getResources().getString(R.string.login_txt_pass_prov),
                    false,
                    null,
                    getResources().getString(R.string.cambio_pass),
                    (dialog, which) -> {
                        dialog.dismiss();
                        Intent intent = new Intent(Camst_Activity_Login.this, Camst_Activity_ModificaPassword.class);
                        intent.putExtra("toLogin", true);

                        startActivity(intent);
                    });
        } else {
            if (Costanti.UtenteLoggato.getShop_id().equals("")) {
                Alert.StartActivity(Camst_Activity_Login.this, Camst_Activity_PostLogin.class);
            } else {
                Alert.StartActivity(Camst_Activity_Login.this, Camst_Activity_Main.class);
            }
        }
    }


    /**
     * Shows the spinner and hands the email and the API address to BaseActivity.ForgetPassword,
     * passing the spinner along with them.
     */
    public void ForgetPassword(String email) {
        Spinner.setVisibility(View.VISIBLE);
        BaseActivity.ForgetPassword(
                Camst_Activity_Login.this,
                Engine.API_Forget,
                ParametriInputCall.ParametriForgetPassword(email),
                null,
                Spinner
        );
    }

    /**
     * Builds a non-cancelable dialog with one positive button. showEdit picks between an email
     * input field that reports through inputCallback and plain black content text. The positive
     * callback is attached only when one is given.
     */
    public void mostraPopup(Activity activity, String title, String content, boolean showEdit, MaterialDialog.InputCallback inputCallback, String positive, final MaterialDialog.SingleButtonCallback positiveCallback) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(title)
                .cancelable(false)
                .positiveText(positive)
                .positiveColor(MethodsForVersion.getColorForPositiveButton(activity));

        // In input mode the content argument is ignored; the password recovery call passes null
        // for it.
        if (showEdit) {
            builder.inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                    .input("Email", "", inputCallback);
        } else {
            builder.content(content)
                    .contentColor(activity.getResources().getColor(R.color.clr_black));
        }

        if (positiveCallback != null) {
            builder.onPositive(positiveCallback);
        }

        builder.show();
    }

    //orientamento
    private static final int OFFSET = 45;

    private static final int PORTRAIT = 0;
    /**
     * With OFFSET 45, portrait covers 315 to 359 and 0 to 45 degrees, so the range wraps across
     * zero.
     */
    private static final int PORTRAIT_START = 360 - OFFSET;
    private static final int PORTRAIT_END = OFFSET;
    private static final int REVERSE_PORTRAIT = 180;
    /**
     * Reverse portrait covers 135 to 225 degrees. Angles in 46 to 134 and 226 to 314 match neither
     * range and leave the current lock unchanged.
     */
    private static final int REVERSE_PORTRAIT_START = REVERSE_PORTRAIT - OFFSET;
    private static final int REVERSE_PORTRAIT_END = REVERSE_PORTRAIT + OFFSET;
    /**
     * Same value as OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies
     * flat or the angle cannot be found.
     */
    private static final int UNKNOWN = -1;

    private OrientationEventListener mOrientationListener;


    /**
     * Last locked orientation. Starting as null, it lets the first valid reading always apply a
     * lock.
     */
    private Camst_Activity_Main.CurrentOrientation mCurrentOrientation;
    private Camst_Activity_Main.OrientationChangeListener mListener;

    @Override
    protected void onResume() {
        super.onResume();
        mOrientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientationListener.disable();
    }

    // Locks the screen to portrait or reverse portrait according to the sensor angle
    private void orientationChanged(int newOrientation) {
        // Each lock is applied only when it differs from mCurrentOrientation, so repeated readings
        // such as 350 then 10 call setRequestedOrientation once; a reading of 200 then switches to
        // reverse portrait.
        if (newOrientation == UNKNOWN) {
            return;
        } else if ((newOrientation >= PORTRAIT_START) || (newOrientation <= PORTRAIT_END)) {
            if (mCurrentOrientation != Camst_Activity_Main.CurrentOrientation.PORTRAIT) {
                // Update the orientation

                mCurrentOrientation = Camst_Activity_Main.CurrentOrientation.PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // The listener, if one is set, is told only about real changes, after the new lock
                // has been requested.
                if (mListener != null) {
                    mListener.onPortrait();
                }
            }
        } else if ((newOrientation >= REVERSE_PORTRAIT_START) && (newOrientation <= REVERSE_PORTRAIT_END)) {
            if (mCurrentOrientation != Camst_Activity_Main.CurrentOrientation.REVERSE_PORTRAIT) {
                // Update the orientation

                mCurrentOrientation = Camst_Activity_Main.CurrentOrientation.REVERSE_PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                if (mListener != null) {
                    mListener.onReversePortrait();
                }
            }
        }
    }

    /**
     * Leaving the body empty without calling super means the back button does nothing on this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }

}
