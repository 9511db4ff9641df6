/*
 * Android screen shown after login where the user completes their profile: preferred store
 * (required), allergens, birth date and place, gender, residence and fiscal code. It prefills
 * fields from the static logged-in user in Costanti. Picker dialogs write their choice back into
 * fields and members through their dismiss listeners. The register button validates, sends the
 * profile update, replaces and saves the shared user from the reply, then downloads the menu of
 * the user's shop before opening the main screen. The cancel button logs out instead, and an
 * orientation sensor listener, active between onResume and onPause, locks the screen to portrait
 * or reverse portrait.
 */
package it.wiz.camst.app.Activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.Allergeni;
import it.wiz.camst.app.Beans.ItemPiattoMenu;
import it.wiz.camst.app.Beans.Locali_Item;
import it.wiz.camst.app.Beans.MenuElement;
import it.wiz.camst.app.Beans.Utente;
import it.wiz.camst.app.Dialog.ElencoLocali;
import it.wiz.camst.app.Dialog.GrigliaFiltriDialog;
import it.wiz.camst.app.Dialog.MyDateByrthdayPickerDialog;
import it.wiz.camst.app.Dialog.SelezionaSesso;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

import static it.wiz.camst.utils.Costanti.DatiParametrici;
import static it.wiz.camst.utils.Costanti.ProjectCode;
import static it.wiz.camst.utils.Costanti.TokenUtenteLoggato;
import static it.wiz.camst.utils.Costanti.UtenteLoggato;
import static it.wiz.camst.utils.Costanti.structListPlates;
import static it.wiz.camst.utils.Engine.API_LOGOUT;
import static it.wiz.camst.utils.Engine.FindLocaleByCode;
import static it.wiz.camst.utils.Engine.OrderListMenu;

public class Camst_Activity_PostLogin extends AppCompatActivity {

    TextView Titolo, TitoloCliente, edt_localePreferito, edt_SelezioneAllergeni, edt_DataDiNascita, Bt_Registrazione, EdtSesso, BtAnnulla;
    EditText edt_CartaOk, edt_CodiceFiscale, edt_CodiceCliente, edtResidenza, edt_companycode, LuogoNascita;
    CheckBox btAttivazioneProgrammaFedelta;
    RelativeLayout Spinner, Rl_top;
    /**
     * Stays null until the store dialog is dismissed; the register button stops while it is null,
     * and AggiornaDatiProfilo reads its code without a check, so that guard must stay before the
     * update call.
     */
    Locali_Item localePreferito = null;
    ImageView Img_Locale,Img_Data,Img_Allergeni;

    /**
     * Empty until the gender dialog is dismissed; while empty, the update sends the gender the
     * logged-in user already had.
     */
    String SessoSelezionato = "";
    /**
     * Starts empty rather than prefilled from the user. It is handed to the allergen dialog so the
     * dialog opens with the current picks, replaced on dismiss, and only its ids are sent as
     * "allergens".
     */
    ArrayList<Allergeni> ArrayFiltriSelezionati = new ArrayList<>();
    /**
     * Server values for gender, indexed by the gender dialog's selection index (0 "no answer", 1
     * "male", 2 "female" once onCreate fills it). The shown text comes from Costanti.SceltaSesso
     * at the same index, so both lists must keep the same order.
     */
    ArrayList<String> SceltaSesso = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_postlogin);

        Bt_Registrazione = findViewById(R.id.bt_registrazione);

        // Only created here; it starts receiving sensor readings when onResume enables it, which
        // always runs after onCreate.
        mOrientationListener = new OrientationEventListener(Camst_Activity_PostLogin.this) {
            @Override
            public void onOrientationChanged(int orientation) {
                orientationChanged(orientation);
            }
        };

        Spinner = findViewById(R.id.Rl_Spinner);
        EdtSesso = findViewById(R.id.sesso);
        edt_localePreferito = findViewById(R.id.edt_localepreferito);
        edt_SelezioneAllergeni = findViewById(R.id.edt_selezioneallergerni);
        edt_CartaOk = findViewById(R.id.edt_cartaok);
        edt_CodiceFiscale = findViewById(R.id.edt_codicefiscale);
        edt_CodiceCliente = findViewById(R.id.edt_codicecliente);
        edt_DataDiNascita = findViewById(R.id.edt_datanascita);
        edtResidenza = findViewById(R.id.edt_residenza);
        Titolo = findViewById(R.id.textView2);
        TitoloCliente = findViewById(R.id.textView21);
        LuogoNascita = findViewById(R.id.edt_luogo_nascita);
        Img_Locale = findViewById(R.id.imageView12);
        Img_Allergeni = findViewById(R.id.imageView14);
        Img_Data = findViewById(R.id.imageView13);
        Rl_top = findViewById(R.id.Rl_top);
        BtAnnulla = findViewById(R.id.bt_annulla);
        btAttivazioneProgrammaFedelta = findViewById(R.id.checkBox2);

        // DatiParametrici and UtenteLoggato are static shared state used here without null checks,
        // so both must be set before this activity starts.
        TitoloCliente.setText(DatiParametrici.getParam_DettaglioCliente().getName().toUpperCase());

        edt_CodiceFiscale.setText(UtenteLoggato.getCf());
        edtResidenza.setText(UtenteLoggato.getAddress());
        EdtSesso.setText(UtenteLoggato.getGender());
        LuogoNascita.setText(UtenteLoggato.getLuogoDiNascita());

        btAttivazioneProgrammaFedelta.setChecked(UtenteLoggato.isFidelity_agreement());

        try {
            // Only the first ten characters of the stored birthday are converted. A non-empty
            // birthday shorter than that makes substring throw, and the field is left blank.
            if (!UtenteLoggato.getBirthday().equals("")) {
                edt_DataDiNascita.setText(MethodsDate.ConvertiData(UtenteLoggato.getBirthday().substring(0, 10)));
            }
        } catch (IndexOutOfBoundsException e) {
            edt_DataDiNascita.setText("");
        }

        SceltaSesso.add("no answer");
        SceltaSesso.add("male");
        SceltaSesso.add("female");

        // Adds the required-field marker text after the text the layout gives this field.
        edt_localePreferito.append(" " +  getResources().getString(R.string.obbligatorio));

        initLayout();

        // Runs after initLayout, so this tint replaces the one initLayout picked for the register
        // button.
        Bt_Registrazione.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
        btAttivazioneProgrammaFedelta.setButtonTintList(MethodsForVersion.getColore2Dinamically());

        // The checkbox is hidden, but its checked state, prefilled from the user, is still sent as
        // fidelity_agreement.
        btAttivazioneProgrammaFedelta.setVisibility(View.GONE);

        // Cancel does not just close the screen: it logs the user out and returns to the login
        // screen.
        BtAnnulla.setOnClickListener(view -> {

            LogOut();
        });

        edt_localePreferito.setOnClickListener(view -> {

            ElencoLocali localiDialog = new ElencoLocali();
            localiDialog.show(getSupportFragmentManager(), "ListaLocaliDialog");
            localiDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.genericRoundedDialog);
            // Whatever index the dialog reports on dismiss picks the store from
            // Costanti.structLustStores; its title replaces the field text, including the required
            // marker.
            localiDialog.setOnDismissListener(dialog -> {

                localePreferito = Costanti.structLustStores.get(localiDialog.getIndexLocale());
                edt_localePreferito.setText(localePreferito.getTitle());

            });
        });

        EdtSesso.setOnClickListener(view -> {

            SelezionaSesso sessoDialog = new SelezionaSesso();
            sessoDialog.show(getSupportFragmentManager(), "ListaLocaliDialog");
            sessoDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.genericRoundedDialog);
            // One index picks both lists: with index 1, "male" is stored for sending and the
            // display text at index 1 of Costanti.SceltaSesso is shown.
            sessoDialog.setOnDismissListener(dialog -> {
                SessoSelezionato = SceltaSesso.get(sessoDialog.getIndexSesso());
                EdtSesso.setText(Costanti.SceltaSesso.get(sessoDialog.getIndexSesso()));
            });
        });

        edt_SelezioneAllergeni.setOnClickListener(view -> {

            GrigliaFiltriDialog filtriDialog = new GrigliaFiltriDialog();
            filtriDialog.show(getSupportFragmentManager(), "GrigliaFiltriDialog");
            filtriDialog.setArrayFiltriSelezionati(ArrayFiltriSelezionati);
            filtriDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.genericRoundedDialog);
            // The label becomes the resource text followed by the count, so three chosen allergens
            // show that text plus "3".
            filtriDialog.setOnDismissListener(dialog -> {
                ArrayFiltriSelezionati = filtriDialog.getArrayFiltri();
                edt_SelezioneAllergeni.setText( getResources().getString(R.string.allergeni_presenti) + ArrayFiltriSelezionati.size());
            });
        });

        // The picker is given this field and writes the chosen date into it; AggiornaDatiProfilo
        // later reads the date back from the field text.
        edt_DataDiNascita.setOnClickListener((View v) -> showDatePicker(v));

        // Checks run in order and the first failure shows an error and stops. A store is required.
        // Only if a card number was typed must it be exactly 10 characters, the client code
        // exactly 6, and, unless the app is FoodTalent, the fiscal code non-empty. A 9-character
        // card stops at the card check. Both branches end the same way.
        Bt_Registrazione.setOnClickListener(view -> {

            if(localePreferito == null){

                Alert.PopUP_Errore(getResources().getString(R.string.locale_preferito_lower) + " " + getResources().getString(R.string.missing));
                return;
            }

            if(!edt_CartaOk.getText().toString().isEmpty()){

                if(edt_CartaOk.getText().toString().length() != 10) {

                    Alert.PopUP_Errore(getResources().getString(R.string.numero_carta_lower) + " " + getResources().getString(R.string.missing));
                    return;
                }
                if(edt_CodiceCliente.getText().toString().length() != 6){

                    Alert.PopUP_Errore(getResources().getString(R.string.circuito_lower) + " " + getResources().getString(R.string.missing));
                    return;
                }
                if(!MethodsForVersion.isFoodTalent() && edt_CodiceFiscale.getText().toString().isEmpty()){

                    Alert.PopUP_Errore(getResources().getString(R.string.codice_fiscale_lower) + " " + getResources().getString(R.string.missing));
                    return;
                }
                // Keeps the shared user's allergens in step with the picks until the server reply
                // replaces the user.
                UtenteLoggato.setAllergens(ArrayFiltriSelezionati);

                AggiornaDatiProfilo();
            }
            else{

                UtenteLoggato.setAllergens(ArrayFiltriSelezionati);
                AggiornaDatiProfilo();
            }
        });
    }

    /**
     * Inizializzo layout
     */
    public void initLayout() {

        // Tavolamica builds use the dark orange for texts, hints, icons and the register button;
        // other builds use Colore2. The icons take the orange from a color resource but Colore2
        // from MethodsForVersion.
        if (MethodsForVersion.isTavolamica()) {

            edt_localePreferito.setTextColor(MethodsForVersion.getArancioScuro());
            Titolo.setTextColor(MethodsForVersion.getArancioScuro());
            edt_SelezioneAllergeni.setTextColor(MethodsForVersion.getArancioScuro());
            edt_DataDiNascita.setTextColor(MethodsForVersion.getArancioScuro());
            edt_CodiceCliente.setTextColor(MethodsForVersion.getArancioScuro());
            edt_CartaOk.setTextColor(MethodsForVersion.getArancioScuro());
            edt_CodiceFiscale.setTextColor(MethodsForVersion.getArancioScuro());
            edtResidenza.setTextColor(MethodsForVersion.getArancioScuro());
            EdtSesso.setTextColor(MethodsForVersion.getArancioScuro());

            edt_CartaOk.setHintTextColor(MethodsForVersion.getArancioScuro());
            EdtSesso.setHintTextColor(MethodsForVersion.getArancioScuro());
            edt_localePreferito.setHintTextColor(MethodsForVersion.getArancioScuro());
            edt_SelezioneAllergeni.setHintTextColor(MethodsForVersion.getArancioScuro());
            edt_DataDiNascita.setHintTextColor(MethodsForVersion.getArancioScuro());
            edt_CartaOk.setHintTextColor(MethodsForVersion.getArancioScuro());
            Titolo.setHintTextColor(MethodsForVersion.getArancioScuro());
            edtResidenza.setHintTextColor(MethodsForVersion.getArancioScuro());
            edt_CodiceFiscale.setHintTextColor(MethodsForVersion.getArancioScuro());
            edt_CodiceCliente.setHintTextColor(MethodsForVersion.getArancioScuro());
            LuogoNascita.setHintTextColor(MethodsForVersion.getArancioScuro());
            LuogoNascita.setTextColor(MethodsForVersion.getArancioScuro());

            Img_Data.setColorFilter(getResources().getColor(R.color.cl_arancio_scuro));
            Img_Allergeni.setColorFilter(getResources().getColor(R.color.cl_arancio_scuro));
            Img_Locale.setColorFilter(getResources().getColor(R.color.cl_arancio_scuro));
            Bt_Registrazione.setBackgroundTintList(MethodsForVersion.getArancioScuro());

        } else {

            edt_localePreferito.setTextColor(MethodsForVersion.getColore2());
            Titolo.setTextColor(MethodsForVersion.getColore2());
            edt_SelezioneAllergeni.setTextColor(MethodsForVersion.getColore2());
            edt_DataDiNascita.setTextColor(MethodsForVersion.getColore2());
            edt_CodiceCliente.setTextColor(MethodsForVersion.getColore2());
            edt_CartaOk.setTextColor(MethodsForVersion.getColore2());
            edt_CodiceFiscale.setTextColor(MethodsForVersion.getColore2());
            edtResidenza.setTextColor(MethodsForVersion.getColore2());
            EdtSesso.setTextColor(MethodsForVersion.getColore2());

            edt_CartaOk.setHintTextColor(MethodsForVersion.getColore2());
            EdtSesso.setHintTextColor(MethodsForVersion.getColore2());
            edt_localePreferito.setHintTextColor(MethodsForVersion.getColore2());
            edt_SelezioneAllergeni.setHintTextColor(MethodsForVersion.getColore2());
            edt_DataDiNascita.setHintTextColor(MethodsForVersion.getColore2());
            edt_CartaOk.setHintTextColor(MethodsForVersion.getColore2());
            Titolo.setHintTextColor(MethodsForVersion.getColore2());
            edtResidenza.setHintTextColor(MethodsForVersion.getColore2());
            edt_CodiceFiscale.setHintTextColor(MethodsForVersion.getColore2());
            edt_CodiceCliente.setHintTextColor(MethodsForVersion.getColore2());
            LuogoNascita.setHintTextColor(MethodsForVersion.getColore2());
            LuogoNascita.setTextColor(MethodsForVersion.getColore2());

            Img_Data.setColorFilter(MethodsForVersion.getColore2());
            Img_Allergeni.setColorFilter(MethodsForVersion.getColore2());
            Img_Locale.setColorFilter(MethodsForVersion.getColore2());

            Bt_Registrazione.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
        }
        BtAnnulla.setBackgroundTintList(MethodsForVersion.getGrigio());

        // The card and client code fields are always hidden here, so validation normally takes the
        // branch without card checks. Fiscal code, gender and residence are shown only when the
        // CartaOK feature is on, yet their prefilled text is still sent.
        edt_CartaOk.setVisibility(View.GONE);
        edt_CodiceCliente.setVisibility(View.GONE);
        if (!DatiParametrici.getParam_FunzioniApp().isCartaOK()) {
            edt_CodiceFiscale.setVisibility(View.GONE);
            EdtSesso.setVisibility(View.GONE);
            edtResidenza.setVisibility(View.GONE);
        }
        // The allergen picker and its icon are shown only when the allergen feature is enabled.
        if (DatiParametrici.getParam_FunzioniApp().isAllergeni()){

            Img_Allergeni.setVisibility(View.VISIBLE);
            edt_SelezioneAllergeni.setVisibility(View.VISIBLE);
        }
        else{

            Img_Allergeni.setVisibility(View.GONE);
            edt_SelezioneAllergeni.setVisibility(View.GONE);
        }
    }

    /**
     * Chiamata api LogOut
     */
    public void LogOut() {

        Map<String, String> mHeaders = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("token", TokenUtenteLoggato);

        mHeaders.put("Content-Type", "application/json");
        mHeaders.put("Accept", "application/json");

        CallManager.LogOut(this, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                Spinner.setVisibility(View.GONE);
                // Set to null before the login screen starts, so code reading UtenteLoggato after
                // logout must expect null.
                UtenteLoggato = null;

                Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, null);
                Engine.getPrefMan().saveString(Costanti.Pref_PASS, null);

                Alert.StartActivity(Camst_Activity_PostLogin.this,Camst_Activity_Login.class);
            }

            @Override
            public void onError(String result) {

                Spinner.setVisibility(View.GONE);
                Alert.PopUP_Errore(result);
            }
        }, Engine.getContext(), params, mHeaders, API_LOGOUT);
    }

    /**
     * Chiamata api aggiornastato dati profilo
     */
    public void AggiornaDatiProfilo() {
        // Builds the full profile from the shared user, the fields and the picks, and sends it
        // with the bearer token to the update API. The caller must ensure localePreferito is set.
        Spinner.setVisibility(View.VISIBLE);
        Map<String, String> mHeaders = new HashMap();
        Map<String, Object> params = new HashMap();

        params.put("project_code", ProjectCode);
        params.put("name", UtenteLoggato.getName());
        params.put("surname", UtenteLoggato.getSurname());
        params.put("email", UtenteLoggato.getEmail());
        params.put("shop_id", localePreferito.getCode());
        params.put("telephone", UtenteLoggato.getTelephone());
        // The birthday key is sent only when the field no longer starts with the placeholder text,
        // meaning a date was set. The displayed date is converted back with ConvertiDataReverse;
        // otherwise the key is left out.
        if (!edt_DataDiNascita.getText().toString().startsWith(getResources().getString(R.string.data_di_nascita)))
            params.put("birthday", MethodsDate.ConvertiDataReverse(edt_DataDiNascita.getText().toString()));
        params.put("birthplace", LuogoNascita.getText().toString());
        params.put("fidelity_agreement", btAttivazioneProgrammaFedelta.isChecked());
        params.put("gender", SessoSelezionato.isEmpty() ? UtenteLoggato.getGender() : SessoSelezionato);
        // Card code and circuit already on the user win; the field text is used only when the
        // user's value is null.
        params.put("ok_card_code",UtenteLoggato.getOk_card_code() != null ?UtenteLoggato.getOk_card_code(): edt_CartaOk.getText().toString());
        params.put("circuit", UtenteLoggato.getCircuit() != null ? UtenteLoggato.getCircuit():edt_CodiceCliente.getText().toString());
        params.put("address", edtResidenza.getText().toString());
        params.put("cf", edt_CodiceFiscale.getText().toString());

        // Consent flags are stored as numbers but sent as booleans: 0 becomes false, any other
        // value, such as 1, becomes true.
        boolean marketing = UtenteLoggato.getData_use_auth_for_marketing() != 0;
        boolean profilation = UtenteLoggato.getData_use_auth_for_profilation() != 0;
        boolean marketing_research = UtenteLoggato.getData_use_auth_for_market_research() != 0;

        params.put("data_use_auth_for_marketing", marketing);
        params.put("data_use_auth_for_profilation", profilation);
        params.put("data_use_auth_for_market_research", marketing_research);
        params.put("allergens", ArrayFiltriSelezionati.stream().map(Allergeni::getId).collect(Collectors.toList()));

        mHeaders.put("Content-Type", "application/json");
        mHeaders.put("Accept", "application/json");
        mHeaders.put("Authorization", "Bearer " + TokenUtenteLoggato);

        // Success is judged from the body, not the callback. An "id" that is missing or empty
        // counts as failure. A reply that is not JSON is dropped with no message; the spinner is
        // already hidden.
        CallManager.oldRegistrazione(this, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                Spinner.setVisibility(View.GONE);

                JSONObject loroutput;

                try {
                    loroutput = new JSONObject(result);

                    if (!loroutput.optString("id").equals("")){

                        // The shared user is rebuilt from the reply and saved as JSON before
                        // getMenuLocale, which reads shop_id from this new user.
                        UtenteLoggato = new Utente(loroutput);
                        Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, UtenteLoggato.getJSON());

                        getMenuLocale();
                    }
                    else{
                        Spinner.setVisibility(View.GONE);
                        // On failure the message is the "error" field, else the "message" field:
                        // for {"error":"Bad code"} it is Bad code.
                        Alert.PopUP_Errore(loroutput.optString("error", loroutput.optString("message")));
                    }

                } catch (JSONException e1) {
                }
            }

            @Override
            public void onError(String result) {

                Spinner.setVisibility(View.GONE);

                Alert.PopUP_Errore(result);
            }
        }, Engine.getContext(), params, mHeaders, Engine.API_UPDATE);
    }

    /**
     * Opens the birth date picker bound to the birth date field, which it fills on selection.
     */
    public void showDatePicker(View v) {
        DialogFragment newFragment = new MyDateByrthdayPickerDialog();
        ((MyDateByrthdayPickerDialog) newFragment).setTextView(edt_DataDiNascita);
        newFragment.show(getSupportFragmentManager(), "date picker");
    }

    /**
     * Scarico il menu del locale preferito
     * Chiamata api elencomenu
     */
    public void getMenuLocale() {

        // If no store matches the user's shop_id, the plates list is emptied and the main screen
        // opens with no menu download.
        Costanti.LocaleSelezionato = FindLocaleByCode(UtenteLoggato.getShop_id());

        if(Costanti.LocaleSelezionato == null){

            structListPlates = new ArrayList<>();
            Alert.StartActivity(Camst_Activity_PostLogin.this, Camst_Activity_Main.class);
        }
        else{

            // The same "0" is sent as the date field, goes into the hash and is parsed to 0 for
            // CercaDataDisponibile.
            String menuDate = "0";

            Spinner.setVisibility(View.VISIBLE);

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("restaurantCode", Costanti.LocaleSelezionato.getCode())
                    .addFormDataPart("date", menuDate)
                    .addFormDataPart("code", MethodManager.md5(Costanti.Token2 + Costanti.LocaleSelezionato.getCode() + menuDate))
                    .build();


            // The list is reset before the call, so the callback appends to a fresh list and
            // plates from an earlier store never stay.
            structListPlates = new ArrayList<>();

            CallManager.callAsynckPost(Camst_Activity_PostLogin.this, new BaseActivity.VolleyCallback() {
                @Override
                public void onSuccess(String result) {

                    try {
                        if (result != null) {
                            JSONObject loroutput = new JSONObject(result);
                            /**
                             * PROCESSO L'OGGETTO JSON PER INSTAURARE LA COLLEZIONE DEI MENU
                             */
                            JSONObject menu = loroutput.optJSONObject("data");
                            String dataMenu = null;
                            // The assignment inside the condition stores the found date key. If
                            // "data" is missing or no date is found, the menu is skipped but the
                            // main screen still opens.
                            if (menu != null && (dataMenu = MethodsDate.CercaDataDisponibile(menu, Integer.parseInt(menuDate))) != null) {
                                JSONObject elementoMenu = menu.optJSONObject(dataMenu);
                                /**
                                 * MENU DELLA DATA DISPONIBILE TROVATA
                                 */
                                if (elementoMenu != null) {
                                    // Set only when the date's menu element exists; otherwise the
                                    // previous Costanti.ElementMenu stays.
                                    Costanti.ElementMenu = new MenuElement(elementoMenu);
                                    JSONObject plates = elementoMenu.optJSONObject("plates");
                                    if (plates != null) {
                                        // Each key of "plates" becomes one ItemPiattoMenu, added
                                        // in the JSON key order; OrderListMenu runs only after
                                        // every plate is added.
                                        Iterator<String> objIte = plates.keys();
                                        while (objIte.hasNext()) {

                                            String key = objIte.next();
                                            structListPlates.add(new ItemPiattoMenu(plates.optJSONObject(key)));
                                        }
                                        /**
                                         * ORDINO LE VOCI DEL MENU
                                         */
                                        OrderListMenu();
                                    }
                                }
                            }
                        }

                        // Reached with a null result too, so the main screen opens whether or not
                        // a menu was found. On JSONException only the spinner is hidden and the
                        // user stays on this screen.
                        Spinner.setVisibility(View.GONE);
                        Alert.StartActivity(Camst_Activity_PostLogin.this, Camst_Activity_Main.class);
                    }
                    catch (JSONException e1) {

                        Spinner.setVisibility(View.GONE);
                    }
                }

                // A failed menu download does not block the user, who still goes to the main
                // screen.
                @Override
                public void onError(String result) {

                    Spinner.setVisibility(View.GONE);
                    Alert.StartActivity(Camst_Activity_PostLogin.this, Camst_Activity_Main.class);

                }
            }, Engine.getContext(), requestBody, Engine.API_ELENCOMENU);
        }
    }

    private OrientationChangeListener mListener;
    private static final int PORTRAIT = 0;
    private static final int REVERSE_PORTRAIT = 180;
    private static final int UNKNOWN = -1;

    private OrientationEventListener mOrientationListener;
    /**
     * Angle bands in degrees as reported by OrientationEventListener. Portrait wraps around zero
     * (315–359 and 0–45) and reverse portrait is 135–225.
     */
    private static final int PORTRAIT_START = 315;
    private static final int PORTRAIT_END = 45;
    private static final int REVERSE_PORTRAIT_START = 135;
    private static final int REVERSE_PORTRAIT_END = 225;
    private static final int OFFSET = 45;
    /**
     * Starts null, so the first reading inside either band always applies a lock.
     */
    private CurrentOrientation mCurrentOrientation;

    @Override
    protected void onResume() {
        super.onResume();
        // Enabled only while the activity is in the foreground and disabled again in onPause, so
        // the sensor is not read while paused.
        mOrientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientationListener.disable();
    }

    /**
     * -1 is the listener's unknown value, reported when the device lies near flat, and it is
     * ignored. A reading of 350 or 30 locks portrait and 180 locks reverse portrait. Readings of
     * 90 or 270 fall in neither band and keep the last lock. Checking mCurrentOrientation first
     * means setRequestedOrientation runs only when the band changes, not on every reading.
     */
    private void orientationChanged(int orientation) {
        if (orientation == UNKNOWN)
            return;

        if(orientation >= PORTRAIT_START || orientation <= PORTRAIT_END){

            if (mCurrentOrientation != CurrentOrientation.PORTRAIT) {

                mCurrentOrientation = CurrentOrientation.PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (null != mListener)
                    mListener.onPortrait();
            }
        }
        else if(orientation >= REVERSE_PORTRAIT_START && orientation <= REVERSE_PORTRAIT_END){

            if (mCurrentOrientation != CurrentOrientation.REVERSE_PORTRAIT) {

                mCurrentOrientation = CurrentOrientation.REVERSE_PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                if (null != mListener) {

                    mListener.onReversePortrait();
                }
            }
        }
    }

    /**
     * Callbacks for band changes; orientationChanged invokes them only when mListener is non-null.
     */
    interface OrientationChangeListener {

        void onPortrait();
        void onReversePortrait();
    }

    /**
     * The two locks orientationChanged can apply; mCurrentOrientation holds the current one.
     */
    enum CurrentOrientation {

        PORTRAIT,
        REVERSE_PORTRAIT
    }
}
