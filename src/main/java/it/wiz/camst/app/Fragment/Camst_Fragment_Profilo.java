/*
 * Shows and edits the signed-in user's profile. Every field is read from the shared
 * Costanti.UtenteLoggato, and flavour checks in MethodsForVersion decide what appears.
 * onCreateView fills the form, decides which rows and fidelity controls are shown, and wires
 * listeners that open pickers and dialogs whose dismiss callbacks write back into this fragment's
 * fields (locale, gender, allergens, consent flags). Saving validates the form, builds a JSON body
 * plus a bearer header and, on success, replaces and persists the global user, while an expired
 * token falls through to LogOut. Logout and account deletion both pass through confirmation
 * dialogs and both end by clearing stored credentials and starting the login activity; deleting a
 * user with a card first asks a card service to block it, using a token from MethodManager.
 */
package it.wiz.camst.app.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Login;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Activity.Camst_Activity_ModificaPassword;
import it.wiz.camst.app.Activity.PrivacyDialogFragment;
import it.wiz.camst.app.Beans.Allergeni;
import it.wiz.camst.app.Beans.Locali_Item;
import it.wiz.camst.app.Beans.Utente;
import it.wiz.camst.app.Dialog.ElencoLocali;
import it.wiz.camst.app.Dialog.GrigliaFiltriDialog;
import it.wiz.camst.app.Dialog.MyDateByrthdayPickerDialog;
import it.wiz.camst.app.Dialog.SelezionaSesso;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_PagineWeb;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every spinner, title, analytics and navigation call casts getActivity() to Camst_Activity_Main,
 * so the fragment only works hosted there. onCreateView and onResume also dereference
 * Costanti.UtenteLoggato, so a user must be loaded before this screen is shown.
 */
public class Camst_Fragment_Profilo extends Fragment {

    private RelativeLayout rlCodAzienda;
    EditText edtNome, edtCognome, edtCarta, edtEmail, edtPass, edtTel, edtLuogoNascita, edt_Residenza, edt_codiceFiscale, edt_company,edtCircuito;
    TextView edtLocale, bt_salva;
    /**
     * Null until the user picks a locale in ElencoLocali. While null, AggiornaDatiProfilo sends
     * the stored shop_id, and a successful save leaves Costanti.LocaleSelezionato unchanged.
     */
    Locali_Item localePreferito = null;
    TextView edtAllergia, edtSesso, edtData, LabelLocale;
    ImageView imgLogOut, imgAllergeni, showHideBtn, imgLocale, imgData, imgCancella, imgSesso, ch_acconsento;
    /**
     * Current allergen selection. onCreateView points it at the user's own list when one exists,
     * the allergen dialog replaces it on dismiss, and the save path sends only the ids of its
     * items.
     */
    ArrayList<Allergeni> ArrayFiltriSelezionati = new ArrayList<Allergeni>();
    View view;
    boolean Password_Visibile = false;
    /**
     * Empty means no gender was chosen in this session, in which case the save sends the stored
     * gender; otherwise it holds one of the SceltaSesso values.
     */
    String sessoSelezionato = "";
    /**
     * Values sent to the server for gender. They are filled in onCreateView in a fixed order so
     * that an index from SelezionaSesso picks the same position here as in the displayed
     * Costanti.SceltaSesso list.
     */
    ArrayList<String> SceltaSesso = new ArrayList<String>();
    TextView LabelNumero, LabelTel, LabelCognome, LabelNome, LabelData, LabelEmail, LabelCompanycode;
    RelativeLayout Rl_Logout, Rl_CancellaUtente, RlFooter;
    TextView LabelPass, LabelRecuPass, ScopridiPiu;
    TextView LabelAllerg, LabelSesso, LabelPrivacy;
    TextView LabelCircuito, LabelCodiceF, PreAccept;
    TextView LabelResid;
    private CheckBox checkFidelityProgram;
    private TextView RegolamentoFidelity;
    private TextView RegolamentoFidelityAllegatoA;
    private TextView RegolamentoFidelityAllegatoB;
    private TextView RegolamentoFidelityAllegatoC;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through the shared Engine inflater with no parent, so the layout's root params
        // are not resolved against container here; the fragment machinery attaches the returned
        // view itself.
        view = Engine.getLayoutInflater().inflate(R.layout.layout_profilo, null);

        ((Camst_Activity_Main) getActivity()).SetTextTitle(getResources().getString(R.string.title_profilo));

        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Profilo");

        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        // Binds every field and label by id. Several ids do not match the field they feed (the
        // gender label comes from R.id.residenza2, the consent image from R.id.imageView39), so
        // the layout, not the names, decides what each view is.
        edtNome = (EditText) view.findViewById(R.id.edt_nome);
        edtCognome = (EditText) view.findViewById(R.id.edt_cognome);
        edtData = (TextView) view.findViewById(R.id.edt_data);
        edtEmail = (EditText) view.findViewById(R.id.edt_email);
        edtPass = (EditText) view.findViewById(R.id.edt_password);
        edtTel = (EditText) view.findViewById(R.id.edt_telefono);
        edtLocale = (TextView) view.findViewById(R.id.edt_locale);
        edtCarta = (EditText) view.findViewById(R.id.edt_carta);
        edtCircuito = (EditText) view.findViewById(R.id.edt_circuito);
        edtAllergia = (TextView) view.findViewById(R.id.edt_allergie);
        edt_codiceFiscale = (EditText) view.findViewById(R.id.edt_codicefiscale);
        edt_Residenza = (EditText) view.findViewById(R.id.edt_residenza);
        RlFooter = (RelativeLayout) view.findViewById(R.id.rl_footer);
        edtSesso = (TextView) view.findViewById(R.id.sesso2);
        LabelCompanycode = (TextView) view.findViewById(R.id.companycode);
        edt_company = (EditText) view.findViewById(R.id.edt_companycode);
        LabelRecuPass = (TextView) view.findViewById(R.id.textView19);
        PreAccept = (TextView) view.findViewById(R.id.allegato_c);
        ch_acconsento = (ImageView) view.findViewById(R.id.imageView39);
        ScopridiPiu = (TextView) view.findViewById(R.id.textView70);

        imgData = (ImageView) view.findViewById(R.id.imageView7);
        imgLocale = (ImageView) view.findViewById(R.id.imageView8);
        imgLogOut = (ImageView) view.findViewById(R.id.imageView9);
        imgCancella = (ImageView) view.findViewById(R.id.imageView9s);
        bt_salva = (TextView) view.findViewById(R.id.bt_salva);
        imgSesso = (ImageView) view.findViewById(R.id.img_sesso);
        imgAllergeni = (ImageView) view.findViewById(R.id.imageView23);
        showHideBtn = (ImageView) view.findViewById(R.id.imageView15);
        checkFidelityProgram = (CheckBox) view.findViewById(R.id.switch1);

        LabelNome = (TextView) view.findViewById(R.id.nome);
        LabelCognome = (TextView) view.findViewById(R.id.cognome);
        LabelData = (TextView) view.findViewById(R.id.data);
        LabelEmail = (TextView) view.findViewById(R.id.email);
        LabelPass = (TextView) view.findViewById(R.id.password);
        LabelTel = (TextView) view.findViewById(R.id.telefono);
        LabelLocale = (TextView) view.findViewById(R.id.locale);
        LabelNumero = (TextView) view.findViewById(R.id.carta);
        LabelCircuito = (TextView) view.findViewById(R.id.circuito);
        LabelCodiceF = (TextView) view.findViewById(R.id.codicefiscale);
        LabelResid = (TextView) view.findViewById(R.id.residenza);
        LabelSesso = (TextView) view.findViewById(R.id.residenza2);
        LabelAllerg = (TextView) view.findViewById(R.id.allergie);
        LabelPrivacy = (TextView) view.findViewById(R.id.textView4s);
        edtLuogoNascita = (EditText) view.findViewById(R.id.edt_luogodinascita);
        RegolamentoFidelity = (TextView) view.findViewById(R.id.contratto_3);
        RegolamentoFidelityAllegatoA = (TextView) view.findViewById(R.id.allegato_a);
        RegolamentoFidelityAllegatoB = (TextView) view.findViewById(R.id.allegato_b);
        RegolamentoFidelityAllegatoC = (TextView) view.findViewById(R.id.allegato_b2);
        Rl_Logout = (RelativeLayout) view.findViewById(R.id.rl_logout);
        Rl_CancellaUtente = (RelativeLayout) view.findViewById(R.id.deleteaccount);
        rlCodAzienda = (RelativeLayout) view.findViewById(R.id.rlCodiceAzienda);
        // The fidelity checkbox and regulation link appear only for the CartaOk or Tavolamica
        // flavours, and then only when the user's card contract agreement is 1 and the selected
        // locale exists and offers fidelity cards; every other case hides them. The same rule is
        // applied again when a new locale is picked.
        if (MethodsForVersion.isCartaOk() || MethodsForVersion.isTavolamica()) {

            if (Costanti.UtenteLoggato.getOk_card_contract_agreement() == 1 && Costanti.LocaleSelezionato != null && Costanti.LocaleSelezionato.isFidelityCardAvailability())
                setFidelityVisibility(View.VISIBLE);
            else setFidelityVisibility(View.GONE);
        } else {
            setFidelityVisibility(View.GONE);
        }
        // Appends the mandatory marker to the locale label, matching the save check that refuses
        // an empty locale.
        LabelLocale.append(" " + getActivity().getResources().getString(R.string.obbligatorio));


        // The email field is never editable here, so the address sent on save is always the one
        // loaded from the stored user.
        edtEmail.setEnabled(false);

        // The version label doubles as the tap target for the tablet dialog wired further down.
        TextView Versione = (TextView) view.findViewById(R.id.versione);
        Versione.setText(Engine.getVersion());

        // The stored birthday is cut to its first 10 characters before conversion, so a
        // 19-character timestamp keeps only its first 10. A value shorter than 10 characters
        // throws IndexOutOfBoundsException, which is caught and leaves the field empty.
        try {

            if (!Costanti.UtenteLoggato.getBirthday().equals("")) {

                edtData.setText(MethodsDate.ConvertiData(Costanti.UtenteLoggato.getBirthday().substring(0, 10)));
            }
        } catch (IndexOutOfBoundsException e) {
            edtData.setText("");
        }

        // Order matters: indices 0, 1 and 2 from the gender dialog map to these three values when
        // saving.
        SceltaSesso.add("no answer");
        SceltaSesso.add("male");
        SceltaSesso.add("female");

        // Each field treats both null and the literal text "null" as missing and shows an empty
        // string instead.
        edtNome.setText((Costanti.UtenteLoggato.getName() != null && !Costanti.UtenteLoggato.getName().equals("null")) ? Costanti.UtenteLoggato.getName() : "");
        edtCognome.setText((Costanti.UtenteLoggato.getSurname() != null && !Costanti.UtenteLoggato.getSurname().equals("null")) ? Costanti.UtenteLoggato.getSurname() : "");
        edtEmail.setText((Costanti.UtenteLoggato.getEmail() != null && !Costanti.UtenteLoggato.getEmail().equals("null")) ? Costanti.UtenteLoggato.getEmail() : "");
        edtCarta.setText((Costanti.UtenteLoggato.getOk_card_code() != null && !Costanti.UtenteLoggato.getOk_card_code().equals("null")) ? Costanti.UtenteLoggato.getOk_card_code() : "");
        edtCircuito.setText((Costanti.UtenteLoggato.getCircuit() != null && !Costanti.UtenteLoggato.getCircuit().equals("null")) ? Costanti.UtenteLoggato.getCircuit() : "");
        edtPass.setText((Costanti.UtenteLoggato.getPassword() != null && !Costanti.UtenteLoggato.getPassword().equals("null")) ? Costanti.UtenteLoggato.getPassword() : "");
        edt_codiceFiscale.setText((Costanti.UtenteLoggato.getCf() != null && !Costanti.UtenteLoggato.getCf().equals("null")) ? Costanti.UtenteLoggato.getCf() : "");
        edt_Residenza.setText((Costanti.UtenteLoggato.getAddress() != null && !Costanti.UtenteLoggato.getAddress().equals("null")) ? Costanti.UtenteLoggato.getAddress() : "");
        edtSesso.setText((Costanti.UtenteLoggato.getGender() != null && !Costanti.UtenteLoggato.getGender().equals("null")) ? Costanti.UtenteLoggato.getGender() : "");
        edtTel.setText((Costanti.UtenteLoggato.getTelephone() != null && !Costanti.UtenteLoggato.getTelephone().equals("null")) ? Costanti.UtenteLoggato.getTelephone() : "");
        edtLuogoNascita.setText((Costanti.UtenteLoggato.getLuogoDiNascita() != null && !Costanti.UtenteLoggato.getLuogoDiNascita().equals("null")) ? Costanti.UtenteLoggato.getLuogoDiNascita() : "");
        // The fidelity box starts from its cached state. A cached Costanti.card decides directly;
        // with no card cached and no card code, the box is unchecked. Otherwise a token is
        // requested and cardReadOK queries the card asynchronously, setting the box when it
        // answers. A token error leaves the box untouched.
        if (Costanti.card != null)
            checkFidelityProgram.setChecked(Costanti.card.isFidelityActived());
        else {
            if (edtCarta.getText().toString().isEmpty()) {
                checkFidelityProgram.setChecked(false);
            } else {
                MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Passes the stored user's card id and client code with the fresh token as
                        // the third argument; the box is set only when that call answers.
                        cardReadOK("" + Costanti.UtenteLoggato.getIdForCartaOk(), "" + Costanti.UtenteLoggato.getClient_codeForCartaOk(), result);
                    }

                    @Override
                    public void onError(String result) {
                    }
                });
            }

        }

        // All inputs and icons take the flavour's second colour from MethodsForVersion.
        edtNome.setTextColor(MethodsForVersion.getColore2());
        edtCognome.setTextColor(MethodsForVersion.getColore2());
        edtData.setTextColor(MethodsForVersion.getColore2());
        edtEmail.setTextColor(MethodsForVersion.getColore2());
        edtLocale.setTextColor(MethodsForVersion.getColore2());
        edtCarta.setTextColor(MethodsForVersion.getColore2());
        edtTel.setTextColor(MethodsForVersion.getColore2());
        edtPass.setTextColor(MethodsForVersion.getColore2());
        edt_codiceFiscale.setTextColor(MethodsForVersion.getColore2());
        edtLuogoNascita.setTextColor(MethodsForVersion.getColore2());
        edtCircuito.setTextColor(MethodsForVersion.getColore2());
        edt_Residenza.setTextColor(MethodsForVersion.getColore2());
        edtAllergia.setTextColor(MethodsForVersion.getColore2());
        edtSesso.setTextColor(MethodsForVersion.getColore2());
        edt_company.setTextColor(MethodsForVersion.getColore2());

        // Card number and circuit are read-only in every case; they come from the stored user and
        // are only checked, not typed, on save.
        edtCircuito.setEnabled(false);
        edtCarta.setEnabled(false);

        // The company code row is shown only for the CanteenBox and TestCamst flavours.
        rlCodAzienda.setVisibility(View.GONE);
        if (MethodsForVersion.isCanteenBox() || MethodsForVersion.isTestCamst()) {
            rlCodAzienda.setVisibility(View.VISIBLE);
        }

        // Outside the Siaf flavour, a user with a card contract agreement of 1 cannot edit
        // identity fields. The fiscal code stays editable only while it is empty, so it can be
        // filled once but not changed.
        if (!MethodsForVersion.isSiaf() && Costanti.UtenteLoggato.getOk_card_contract_agreement() == 1) {
            edtNome.setEnabled(false);
            edtCognome.setEnabled(false);
            edtEmail.setEnabled(false);
            edtData.setEnabled(false);
            edtLuogoNascita.setEnabled(false);
            edt_codiceFiscale.setEnabled(edt_codiceFiscale.getText().toString().isEmpty());
            edtCircuito.setEnabled(false);
            edtCarta.setEnabled(false);
        }

        imgData.setColorFilter(MethodsForVersion.getColore2());
        imgLocale.setColorFilter(MethodsForVersion.getColore2());
        showHideBtn.setColorFilter(MethodsForVersion.getColore2());
        imgLogOut.setColorFilter(MethodsForVersion.getColore2());
        imgCancella.setColorFilter(MethodsForVersion.getColore2());
        imgSesso.setColorFilter(MethodsForVersion.getColore2());
        imgAllergeni.setColorFilter(MethodsForVersion.getColore2());
        checkFidelityProgram.setButtonTintList(MethodsForVersion.getColore2Dinamically());
        // Loads the four consent flags from the stored user, nonzero meaning given: marketing,
        // profiling, market research and privacy policy, in that order. They are sent back under
        // the same names on save.
        Privacy_chk_1 = (Costanti.UtenteLoggato.getData_use_auth_for_marketing() != 0);
        Privacy_chk_2 = (Costanti.UtenteLoggato.getData_use_auth_for_profilation() != 0);
        Privacy_chk_3 = (Costanti.UtenteLoggato.getData_use_auth_for_market_research() != 0);
        Privacy_chk_4 = (Costanti.UtenteLoggato.getPrivacy_policy_agreement() != 0);
        ch_acconsento.setImageTintList(MethodsForVersion.getColore2Dinamically());
        bt_salva.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());

        // With a null allergen list, the label keeps its layout text and ArrayFiltriSelezionati
        // stays the empty list. With a list of 3 items, the label reads the selected-allergens
        // text followed by (3).
        if (Costanti.UtenteLoggato.getAllergens() != null) {

            if (!Costanti.UtenteLoggato.getAllergens().isEmpty()) {

                edtAllergia.setText(getResources().getString(R.string.allergenti_selezionati) + " (" + Costanti.UtenteLoggato.getAllergens().size() + ")");
            } else {

                edtAllergia.setText(getResources().getString(R.string.allergenti_selezionati));
            }
            // Shares the user's list object rather than copying it.
            ArrayFiltriSelezionati = Costanti.UtenteLoggato.getAllergens();
        }

        // Sets the password again without the null and "null" checks used above, so this value is
        // the one displayed.
        edtPass.setText(Costanti.UtenteLoggato.getPassword());

        // An empty shop_id leaves the locale field blank, which the save check then rejects until
        // a locale is picked.
        if (!Costanti.UtenteLoggato.getShop_id().equals("")) {

            edtLocale.setText(Engine.FindCityLocale(Costanti.UtenteLoggato.getShop_id()));
        }

        edt_company.setText(Costanti.UtenteLoggato.getCompany_code());

        // Allergen controls follow the app feature flags in Costanti.DatiParametrici.
        if (Costanti.DatiParametrici.getParam_FunzioniApp().isAllergeni()) {

            LabelAllerg.setVisibility(View.VISIBLE);
            edtAllergia.setVisibility(View.VISIBLE);
            imgAllergeni.setVisibility(View.VISIBLE);
        } else {

            LabelAllerg.setVisibility(View.GONE);
            edtAllergia.setVisibility(View.GONE);
            imgAllergeni.setVisibility(View.GONE);
        }

        // Without the card feature, the card number, gender, address, circuit and fiscal code rows
        // are all hidden; their values are still read back and sent on save.
        if (!Costanti.DatiParametrici.getParam_FunzioniApp().isCartaOK()) {

            LabelNumero.setVisibility(View.GONE);
            edtCarta.setVisibility(View.GONE);
            LabelSesso.setVisibility(View.GONE);
            edtSesso.setVisibility(View.GONE);
            imgSesso.setVisibility(View.GONE);
            LabelResid.setVisibility(View.GONE);
            edt_Residenza.setVisibility(View.GONE);
            LabelCircuito.setVisibility(View.GONE);
            edtCircuito.setVisibility(View.GONE);
            LabelCodiceF.setVisibility(View.GONE);
            edt_codiceFiscale.setVisibility(View.GONE);
        }

        // The date picker writes the chosen date straight into edtData.
        edtData.setOnClickListener(view -> {
            showDatePicker(view);
        });

        // Opens the password change screen with toLogin false; onResume reloads the password from
        // the stored user when this fragment comes back.
        LabelRecuPass.setOnClickListener(view -> {
            Intent i = new Intent(getActivity(), Camst_Activity_ModificaPassword.class);
            i.putExtra("toLogin", false);
            startActivity(i);
        });

        // Each regulation link asks any PDF viewer to open its URL from Costanti, and NO_HISTORY
        // keeps the viewer out of the back stack once the user leaves it.
        RegolamentoFidelity.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(Costanti.urlRegolamentoFidelity), "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        });
        RegolamentoFidelityAllegatoA.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(Costanti.urlRegolamentoFidelityAllegatoA), "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        });
        RegolamentoFidelityAllegatoB.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(Costanti.urlRegolamentoFidelityAllegatoB), "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        });
        RegolamentoFidelityAllegatoC.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(Costanti.urlRegolamentoFidelityAllegatoC), "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        });

        // Opens the detailed consent dialog seeded with the four current flags. On dismiss the
        // flags are read back and the summary image takes one of three states.
        ScopridiPiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PrivacyDialogFragment privacyDialog = PrivacyDialogFragment.newInstance();
                privacyDialog.setPrivacy1(Privacy_chk_1);
                privacyDialog.setPrivacy2(Privacy_chk_2);
                privacyDialog.setPrivacy3(Privacy_chk_3);
                privacyDialog.setPrivacy4(Privacy_chk_4);
                privacyDialog.show(getActivity().getSupportFragmentManager(), "Profilo");

                privacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        Privacy_chk_1 = privacyDialog.isPrivacy1();
                        Privacy_chk_2 = privacyDialog.isPrivacy2();
                        Privacy_chk_3 = privacyDialog.isPrivacy3();
                        Privacy_chk_4 = privacyDialog.isPrivacy4();

                        // All four flags true shows the selected box and sets Privacy. Only the
                        // privacy policy flag true shows the empty box. Any other mix, such as
                        // marketing true and profiling false, shows the partial box.
                        if (Privacy_chk_1 && Privacy_chk_2 && Privacy_chk_3 && Privacy_chk_4) {

                            ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox_selected));
                            Privacy = true;
                        } else if (!Privacy_chk_1 && !Privacy_chk_2 && !Privacy_chk_3 && Privacy_chk_4) {

                            ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox));
                        } else {

                            ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox_middle));
                        }
                    }
                });
            }
        });
        // Tapping the summary box toggles Privacy and forces all four consent flags to match it.
        // From false, it becomes true with all four flags true; from true, every flag becomes
        // false, including the policy acceptance that saving requires.
        ch_acconsento.setOnClickListener(view -> {
            if (Privacy == true) {
                ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox));
                Privacy = false;
            } else {
                ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox_selected));
                Privacy = true;
            }
            Privacy_chk_1 = Privacy;
            Privacy_chk_2 = Privacy;
            Privacy_chk_3 = Privacy;
            Privacy_chk_4 = Privacy;
        });
        // Opens the locale list unfiltered. On dismiss, the chosen index is looked up in
        // Costanti.structLustStores, stored as localePreferito and shown, and fidelity visibility
        // is recomputed for this locale rather than the currently selected one. The global
        // selected locale changes only after a successful save.
        edtLocale.setOnClickListener(view -> {

            ElencoLocali dialog = new ElencoLocali();
            dialog.setFiltra(false);
            dialog.show(getFragmentManager(), "ListaLocaliDialog");
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.genericRoundedDialog);
            dialog.setOnDismissListener(dialog1 -> {
                localePreferito = Costanti.structLustStores.get(dialog.getIndexLocale());
                edtLocale.setText(localePreferito.getTitle());
                if (MethodsForVersion.isCartaOk() || MethodsForVersion.isTavolamica()) {
                    if (Costanti.UtenteLoggato.getOk_card_contract_agreement() == 1 && localePreferito.isFidelityCardAvailability())
                        setFidelityVisibility(View.VISIBLE);
                    else setFidelityVisibility(View.GONE);
                } else setFidelityVisibility(View.GONE);
            });

        });


        // Shows the gender dialog. On dismiss, the same index gives both the value to send (from
        // SceltaSesso) and the text to show (from Costanti.SceltaSesso); for example, index 1
        // sends male.
        edtSesso.setOnClickListener(view -> {

            SelezionaSesso dialog = new SelezionaSesso();
            dialog.show(getFragmentManager(), "ListaLocaliDialog");
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.genericRoundedDialog);
            dialog.setOnDismissListener(dialog1 -> {

                sessoSelezionato = SceltaSesso.get(dialog.getIndexSesso());

                edtSesso.setText(Costanti.SceltaSesso.get(dialog.getIndexSesso()));
            });
        });

        // Passes the current allergen list to the grid dialog and, on dismiss, takes its list back
        // and refreshes the count in the label; the user object is updated only when saving.
        edtAllergia.setOnClickListener(view -> {

            GrigliaFiltriDialog dialog = new GrigliaFiltriDialog();
            dialog.show(getFragmentManager(), "GrigliaFiltriDialog");
            dialog.setArrayFiltriSelezionati(ArrayFiltriSelezionati);
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.genericRoundedDialog);
            dialog.setOnDismissListener(dialog1 -> {

                ArrayFiltriSelezionati = dialog.getArrayFiltri();

                if (!ArrayFiltriSelezionati.isEmpty()) {

                    edtAllergia.setText(getResources().getString(R.string.allergenti_selezionati) + " (" + ArrayFiltriSelezionati.size() + ")");
                } else {

                    edtAllergia.setText(getResources().getString(R.string.allergenti_selezionati));
                }
            });
        });

        // Toggles masking by comparing against the shared PasswordTransformationMethod instance;
        // any other method, including none, switches the field to masked.
        showHideBtn.setOnClickListener(view -> {
            if (edtPass.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {

                edtPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {

                edtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });


        // Replaces the main content frame with the web page fragment for the privacy URL and adds
        // the change to the back stack, so back returns to this profile.
        LabelPrivacy.setOnClickListener(view -> {

            Fragment fragment = new Camst_Fragment_PagineWeb();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            final Bundle bundle = new Bundle();
            bundle.putString("UrlWeb", Engine.Privacy);
            bundle.putString("titolo", "Privacy Policy");
            fragment.setArguments(bundle);
            ft.replace(R.id.frameContent, fragment);
            ft.addToBackStack(null);
            ft.commit();
        });

        // Logout always asks for confirmation first; the server call runs from PopUpLogout.
        Rl_Logout.setOnClickListener(view -> PopUpLogout(getActivity(), getString(R.string.LOGOUT), getResources().getString(R.string.logout_request)));

        // An empty, non-null card code goes straight to confirmation. Otherwise, a cached card
        // with positive total credit first shows MessaggioErrore: credits 0, 5 and 0 sum to 5, so
        // the warning appears. Zero credit, or no cached card, goes straight to confirmation.
        Rl_CancellaUtente.setOnClickListener(view -> {

            //se l'utente non ha una carta associata
            if (Costanti.UtenteLoggato.getOk_card_code() != null && Costanti.UtenteLoggato.getOk_card_code().isEmpty()) {
                PopUpCancellaUtente(getActivity(), getString(R.string.delete_utente), getResources().getString(R.string.request_cancella_utente));

            } else {
                if (Costanti.card != null) {
                    if (Costanti.card.getCreditT() + Costanti.card.getCreditS() + Costanti.card.getCreditC() > 0) {

                        MessaggioErrore(getActivity());
                    } else {
                        PopUpCancellaUtente(getActivity(), getString(R.string.delete_utente), getResources().getString(R.string.request_cancella_utente));

                    }
                } else {
                    PopUpCancellaUtente(getActivity(), getString(R.string.delete_utente), getResources().getString(R.string.request_cancella_utente));

                }
            }
        });


        // This listener is attached after the initial setChecked above, so loading does not
        // trigger it. Later changes to unchecked, by the user or by cardReadOK's callbacks, open
        // the warning dialog; checking the box opens nothing.
        checkFidelityProgram.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (!isChecked)
                PopupCancellazioneProgrammaFedelta(getActivity(), getString(R.string.attenzione_disiscrizione_programma_fedelt), getString(R.string.se_procedi_i_tuoi_punti_saranno_azzerati_e_non_potranno_essere_riaccreditati));
        });

        // Save checks run in order: privacy policy acceptance, a non-empty locale, and, only when
        // a card number is present, a card number of exactly 10 characters, a circuit of exactly 6
        // and, outside Siaf, a 16-character fiscal code. The first failing check shows its message
        // and stops, so a 9-character card number reports the card even if the circuit is also
        // wrong.
        bt_salva.setOnClickListener(view -> {
            if (!Privacy_chk_4)
                Alert.AlertComunicazione(getActivity(), "", getString(R.string.accettazione_privacy));
            else if (edtLocale.getText().toString().isEmpty()) {
                Alert.AlertComunicazione(getActivity(), "", getResources().getString(R.string.locale_preferito_lower) + " " + getResources().getString(R.string.missing));
            } else {
                if (!edtCarta.getText().toString().isEmpty()) {
                    if (edtCarta.getText().toString().length() != 10)
                        Alert.PopUP_Errore(getResources().getString(R.string.numero_carta_lower) + " " + getResources().getString(R.string.missing));
                    else if (edtCircuito.getText().toString().length() != 6)
                        Alert.PopUP_Errore(getResources().getString(R.string.circuito_lower) + " " + getResources().getString(R.string.missing));
                    else if (!MethodsForVersion.isSiaf() && (edt_codiceFiscale.getText().toString().isEmpty() || edt_codiceFiscale.getText().toString().length() != 16))
                        Alert.PopUP_Errore(getResources().getString(R.string.codice_fiscale_lower) + " " + getResources().getString(R.string.missing));
                    else {
                        // The selection is copied into the stored user before the call, so it
                        // stays there even if the server call fails.
                        Costanti.UtenteLoggato.setAllergens(ArrayFiltriSelezionati);
                        AggiornaDatiProfilo();
                    }
                } else {
                    Costanti.UtenteLoggato.setAllergens(ArrayFiltriSelezionati);
                    AggiornaDatiProfilo();
                }
            }
        });

        // tre tocchi sulla versione aprono l'attivazione della versione tablet
        Versione.setOnClickListener(view -> {
            // countClick lives in the fragment, so taps accumulate with no timeout: the third tap
            // resets it to 0 and opens the dialog.
            countClick++;
            if (countClick == 3) {
                countClick = 0;
                PopUpVersioneTablet(getActivity());

            }
        });

        // FoodTalent hides the consent controls and the company code, so there Privacy_chk_4 comes
        // only from the stored user and the save check relies on that value.
        if (MethodsForVersion.isFoodTalent()) {
            ScopridiPiu.setVisibility(View.GONE);
            PreAccept.setVisibility(View.GONE);
            ch_acconsento.setVisibility(View.GONE);
            LabelCompanycode.setVisibility(View.GONE);
            edt_company.setVisibility(View.GONE);
        } else {
            // Sets the initial summary state from the stored flags. All four at 0 shows the empty
            // box; all four at 1 shows the selected box and sets Privacy; any mix, such as only
            // the policy at 1, shows the partial box.
            if (Costanti.UtenteLoggato.getData_use_auth_for_marketing() == 0 && Costanti.UtenteLoggato.getPrivacy_policy_agreement() == 0 && Costanti.UtenteLoggato.getData_use_auth_for_profilation() == 0 && Costanti.UtenteLoggato.getData_use_auth_for_market_research() == 0) {
                ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox));
            } else {
                if (Costanti.UtenteLoggato.getData_use_auth_for_marketing() == 1 && Costanti.UtenteLoggato.getPrivacy_policy_agreement() == 1 && Costanti.UtenteLoggato.getData_use_auth_for_profilation() == 1 && Costanti.UtenteLoggato.getData_use_auth_for_market_research() == 1) {
                    ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox_selected));
                    Privacy = true;
                } else {
                    ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox_middle));
                }
            }
        }
        return view;
    }

    /**
     * Only the checkbox and the main regulation link follow the requested visibility; the three
     * annex links are hidden on every call.
     */
    private void setFidelityVisibility(int visibility) {
        checkFidelityProgram.setVisibility(visibility);
        RegolamentoFidelity.setVisibility(visibility);
        RegolamentoFidelityAllegatoA.setVisibility(View.GONE);
        RegolamentoFidelityAllegatoB.setVisibility(View.GONE);
        RegolamentoFidelityAllegatoC.setVisibility(View.GONE);

    }

    /**
     * Builds the request body from the form, falling back to the stored user for locale and
     * gender, then shows the spinner and posts the body with a bearer token. On success, a
     * response with a non-empty id becomes the new global user.
     */
    public void AggiornaDatiProfilo() {

        ((Camst_Activity_Main) getActivity()).showSpinner();
        Map<String, String> mHeaderPart;
        mHeaderPart = new HashMap<>();

        Map<String, Object> mHeaderPart2;
        mHeaderPart2 = new HashMap<>();

        mHeaderPart2.put("project_code", Costanti.ProjectCode);
        mHeaderPart2.put("name", edtNome.getText().toString());
        mHeaderPart2.put("surname", edtCognome.getText().toString());
        mHeaderPart2.put("email", edtEmail.getText().toString());
        // Uses the newly picked locale's code when one was chosen in this session, otherwise the
        // stored shop_id.
        mHeaderPart2.put("shop_id", (localePreferito != null ? localePreferito.getCode() : Costanti.UtenteLoggato.getShop_id()));
        mHeaderPart2.put("telephone", edtTel.getText().toString());
        mHeaderPart2.put("fidelity_agreement", checkFidelityProgram.isChecked());
        // Birthday is sent only when the field has text, converted back from display form by
        // ConvertiDataReverse.
        if (!edtData.getText().toString().equals(""))
            mHeaderPart2.put("birthday", MethodsDate.ConvertiDataReverse(edtData.getText().toString()));
        if (sessoSelezionato.equals("")) {

            mHeaderPart2.put("gender", Costanti.UtenteLoggato.getGender());
        } else {

            mHeaderPart2.put("gender", sessoSelezionato);
        }
        // Card code and circuit are sent as empty strings when the user has no Tavolamica card
        // values, otherwise taken from the read-only fields. A cached Costanti.card then overrides
        // both with its own code and circuit.
        mHeaderPart2.put("ok_card_code",Costanti.UtenteLoggato.getOk_card_codeFromTavolamica()==null? "":edtCarta.getText().toString());
        mHeaderPart2.put("circuit", Costanti.UtenteLoggato.getOk_CircuitFromTavolamica()==null?  "":edtCircuito.getText().toString());
        if (Costanti.card != null) {
            mHeaderPart2.put("ok_card_code", Costanti.card.getCodiceTessera());
            mHeaderPart2.put("circuit", Costanti.card.getCCircuito());
        }
        mHeaderPart2.put("address", edt_Residenza.getText().toString());
        mHeaderPart2.put("cf", edt_codiceFiscale.getText().toString());
        mHeaderPart2.put("company_code", edt_company.getText().toString());
        mHeaderPart2.put("birthplace", edtLuogoNascita.getText().toString());
        mHeaderPart2.put("fidelity_agreement", checkFidelityProgram.isChecked());
        // Consent flags go as booleans, reflecting whatever the consent dialog or the summary box
        // last set.
        mHeaderPart2.put("data_use_auth_for_marketing", Privacy_chk_1);
        mHeaderPart2.put("data_use_auth_for_profilation", Privacy_chk_2);
        mHeaderPart2.put("data_use_auth_for_market_research", Privacy_chk_3);
        mHeaderPart2.put("privacy_policy_agreement", Privacy_chk_4);
        // Allergens are sent as a list of ids only, so two selected items become a two-element id
        // list.
        mHeaderPart2.put("allergens", ArrayFiltriSelezionati.stream().map(Allergeni::getId).collect(Collectors.toList()));

        mHeaderPart.put("Content-Type", "application/json");
        mHeaderPart.put("Accept", "application/json");
        // The user token is the only authorization here; an expired one comes back as
        // token_expired and is handled in onError.
        mHeaderPart.put("Authorization", "Bearer " + Costanti.TokenUtenteLoggato);

        CallManager.UserUpdate(getActivity(), new BaseActivity.VolleyCallback() {

            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                try {
                    JSONObject ris = new JSONObject(result);

                    // optString returns an empty string when id is missing, so any response
                    // without an id is treated as an error and its error text, or else its message
                    // text, is shown.
                    if (!ris.optString("id").equals("")) {

                        // Replaces the global user with the server's version and persists its JSON
                        // so a restart restores it. The picked locale becomes the selected locale
                        // only after this succeeds.
                        Costanti.UtenteLoggato = new Utente(ris);
                        Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, Costanti.UtenteLoggato.getJSON());
                        AlertAggiornamentoDati(getActivity().getResources().getString(R.string.update));
                        if (localePreferito != null)
                            Costanti.LocaleSelezionato = localePreferito;
                    } else {

                        ((Camst_Activity_Main) getActivity()).hideSpinner();
                        // The message is the "error" field, else the "message" field.
                        Alert.PopUP_Errore(ris.optString("error", ris.optString("message")));
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is only logged; the spinner is already
                    // hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {

                ((Camst_Activity_Main) getActivity()).hideSpinner();
                // An expired token logs the user out instead of showing the error.
                if (result.equals("token_expired")) {

                    LogOut();
                } else {

                    Alert.PopUP_Errore(result);
                }
            }
        }, Engine.getContext(), mHeaderPart2, mHeaderPart, Engine.API_UPDATE);
    }


    /**
     * After the success message, OK sends the main activity back to menu entry 0.
     */
    public void AlertAggiornamentoDati(String Messaggio) {

        new MaterialDialog.Builder(getActivity())
                .content(Messaggio)
                .contentGravity(GravityEnum.CENTER)
                .contentColor(getResources().getColor(R.color.clr_black))
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    ((Camst_Activity_Main) getActivity()).StartFragmentFromLateralMenu(0);
                })
                .positiveText(getResources().getString(R.string.ok))
                .positiveColor(MethodsForVersion.getColorForPositiveButton(getActivity()))
                .show();
    }

    /**
     * Logs out on the server, then clears local session state. The request carries the push token,
     * or the user token when no push token is known, and no Authorization header.
     */
    public void LogOut() {

        ((Camst_Activity_Main) getActivity()).showSpinner();
        Map<String, String> mHeaderPart;
        mHeaderPart = new HashMap<>();

        Map<String, Object> mHeaderPart2;
        mHeaderPart2 = new HashMap<>();

        mHeaderPart2.put("token", (Costanti.TokenPushNotification == null ? Costanti.TokenUtenteLoggato : Costanti.TokenPushNotification));
        mHeaderPart.put("Content-Type", "application/json");
        mHeaderPart.put("Accept", "application/json");

        CallManager.LogOut(getActivity(), new BaseActivity.VolleyCallback() {

            @Override
            public void onSuccess(String result) {

                ((Camst_Activity_Main) getActivity()).hideSpinner();
                // Clears the in-memory user and the stored user, password and push token before
                // starting the login screen, so nothing reloads the old session. A server error
                // leaves all of it untouched.
                Costanti.UtenteLoggato = null;
                Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, null);
                Engine.getPrefMan().saveString(Costanti.Pref_PASS, null);
                Engine.getPrefMan().saveString(Costanti.Pref_Token_Push, null);
                Alert.StartActivity(getActivity(), Camst_Activity_Login.class);
                Costanti.LocaleTakeAway = null;
            }

            @Override
            public void onError(String result) {

                ((Camst_Activity_Main) getActivity()).hideSpinner();
                Alert.PopUP_Errore(result);
            }

        }, Engine.getContext(), mHeaderPart2, mHeaderPart, Engine.API_LOGOUT);
    }

    /**
     * Deletes the account on the server by sending the stored email, password and project code,
     * with no Authorization header.
     */
    public void CancellaUtente() {

        ((Camst_Activity_Main) getActivity()).showSpinner();
        Map<String, String> mHeaderPart;
        mHeaderPart = new HashMap<>();

        Map<String, Object> mHeaderPart2;
        mHeaderPart2 = new HashMap<>();

        mHeaderPart2.put("email", Costanti.UtenteLoggato.getEmail());
        mHeaderPart2.put("password", Costanti.UtenteLoggato.getPassword());
        mHeaderPart2.put("project_code", Costanti.ProjectCode);
        mHeaderPart.put("Content-Type", "application/json");
        mHeaderPart.put("Accept", "application/json");

        CallManager.CancellaUtente(getActivity(), new BaseActivity.VolleyCallback() {

            @Override
            public void onSuccess(String result) {

                ((Camst_Activity_Main) getActivity()).hideSpinner();
                // On success, the user and stored credentials are cleared, the deleted message is
                // shown and the login screen is started; the stored push token is left as it is.
                Costanti.UtenteLoggato = null;
                Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, null);
                Engine.getPrefMan().saveString(Costanti.Pref_PASS, null);
                Alert.PopUP_Errore((getResources().getString(R.string.account_delete)));
                Alert.StartActivity(getActivity(), Camst_Activity_Login.class);
            }

            @Override
            public void onError(String result) {

                ((Camst_Activity_Main) getActivity()).hideSpinner();
                Alert.PopUP_Errore(result);
            }

        }, Engine.getContext(), mHeaderPart2, mHeaderPart, Engine.API_CANCELLAUT);
    }

    /**
     * The picker is given edtData and writes the chosen date into it; the value is read back only
     * when saving.
     */
    public void showDatePicker(View view) {

        MyDateByrthdayPickerDialog picker = new MyDateByrthdayPickerDialog();
        picker.setTextView(edtData);
        picker.show(getFragmentManager(), "date picker");
    }

    /**
     * Yes dismisses the dialog and calls LogOut; No only dismisses.
     */
    public void PopUpLogout(Activity a, String title, String messaggio) {

        new MaterialDialog.Builder(a)
                .content(messaggio)
                .title(title)
                .contentGravity(GravityEnum.CENTER)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        LogOut();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveColor(MethodsForVersion.getColorForPositiveButton(a))
                .negativeColor(MethodsForVersion.getColorForPositiveButton(a))
                .positiveText(getResources().getString(R.string.si))
                .negativeText(getResources().getString(R.string.no))
                .show();
    }

    /**
     * The dialog is not cancelable, so the user must pick: Cancel re-checks the box, Proceed
     * leaves it unchecked. Nothing is sent here; the unchecked state reaches the server as
     * fidelity_agreement false on the next save. Re-checking on Cancel does not reopen this
     * dialog, because the listener reacts only to unchecking.
     */
    public void PopupCancellazioneProgrammaFedelta(Activity a, String title, String message) {

        new MaterialDialog.Builder(a)
                .content(message)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(false)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(getString(R.string.procedi))
                .negativeText(getResources().getString(R.string.bt_annulla))
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    checkFidelityProgram.setChecked(true);
                })
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    checkFidelityProgram.setChecked(false);
                })

                .show();
    }

    /**
     * First of two confirmations; only the positive button of each moves forward, so deletion
     * needs two explicit confirmations.
     */
    public void PopUpCancellaUtente(Activity a, String title, String messaggio) {

        new MaterialDialog.Builder(a)
                .content(messaggio)
                .title(title)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(getResources().getString(R.string.si_elimina))
                .negativeText(getResources().getString(R.string.bt_annulla))
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                })
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    PopUpCancellaUtente2(getActivity(), getString(R.string.delete_utente), getResources().getString(R.string.request_cancella_utente2));
                })
                .show();
    }

    /**
     * The second confirmation decides how the account is deleted.
     */
    public void PopUpCancellaUtente2(Activity a, String title, String messaggio) {

        new MaterialDialog.Builder(a)
                .content(messaggio)
                .title(title)
                .positiveText(getResources().getString(R.string.si_elimina2))
                .negativeText(getResources().getString(R.string.bt_annulla))
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                })
                .onPositive((dialog, which) -> {
                    dialog.dismiss();

                    // A user with a card code but a null Tavolamica card code first gets a token
                    // from MethodManager and has the card blocked through cartaOKToBlackList,
                    // which deletes only when blocking succeeds. Users with a Tavolamica card
                    // code, or with no card code, are deleted directly. A token error stops the
                    // flow with no message.
                    if (Costanti.UtenteLoggato.getOk_card_code() != null && !Costanti.UtenteLoggato.getOk_card_code().isEmpty()) {
                        if (Costanti.UtenteLoggato.getOk_card_codeFromTavolamica()!=null) {
                            CancellaUtente();
                        } else {
                            MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    cartaOKToBlackList("" + Costanti.UtenteLoggato.getId(), result);
                                }

                                @Override
                                public void onError(String result) {
                                }
                            });
                        }
                    } else
                        CancellaUtente();
                })
                .show();
    }

    /**
     * Asks for a password. An exact match with Costanti.PasswordTablet sets and persists the
     * tablet flag, shows a toast and goes back; any other input only shows a toast.
     */
    public void PopUpVersioneTablet(Activity a) {

        new MaterialDialog.Builder(a)
                .content("Versione Tablet")
                .input("Inserisci la password", null, (dialog, input) -> {

                    if (((input.toString()).equals(Costanti.PasswordTablet))) {

                        Costanti.TabletVersionAttivata = true;
                        Engine.getPrefMan().saveBoolean(Costanti.PrefTablet, Costanti.TabletVersionAttivata);
                        Toast.makeText(Engine.getContext(), "Versione Tablet attivata", Toast.LENGTH_LONG).show();
                        getActivity().onBackPressed();
                    } else
                        Toast.makeText(Engine.getContext(), "Password Errata", Toast.LENGTH_LONG).show();
                }).show();
    }

    /**
     * Warns that the card still has credit; Proceed still opens the normal two-step confirmation,
     * while Close stops.
     */
    public void MessaggioErrore(Activity a) {

        new MaterialDialog.Builder(a)
                .content(a.getResources().getString(R.string.no_eliminazione))
                .positiveText(getActivity().getResources().getString(R.string.procedi))
                .negativeText(getResources().getString(R.string.chiudi))
                .onPositive((dialog, which) -> {
                    PopUpCancellaUtente(getActivity(), getString(R.string.delete_utente), getResources().getString(R.string.request_cancella_utente));
                })
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Privacy is true when the summary consent box shows selected. The four Privacy_chk flags hold
     * marketing, profiling, market research and privacy policy consent, in that order, and are
     * sent as-is on save.
     */
    private boolean Privacy = false;
    private boolean Privacy_chk_1 = false;
    private boolean Privacy_chk_2 = false;
    private boolean Privacy_chk_3 = false;
    private boolean Privacy_chk_4 = false;
    /**
     * Counts taps on the version label and is reset to 0 at the third.
     */
    int countClick = 0;

    /**
     * Reloads the password from the stored user each time the fragment resumes, so any password
     * stored there while another screen was open is shown.
     */
    @Override
    public void onResume() {

        super.onResume();
        edtPass.setText(Costanti.UtenteLoggato.getPassword());
    }

    /**
     * Asks the card service to block the card for this user id, authenticating with the token from
     * createTokenForSerenissima; for id 42 the URL ends with &key1=42&block=1. The spinner is
     * shown by setting the host's spinner view visible directly.
     */
    public void cartaOKToBlackList(String id, String token) {
        ((Camst_Activity_Main) getActivity()).getSpinner().setVisibility(View.VISIBLE);
        String Token_oauthCartaOK = "Bearer " + token;
        CallManager.getInfoCartaOk(new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                if (result != null) {
                    try {
                        JSONObject ris = new JSONObject(result);
                        JSONObject result2 = ris.optJSONObject("result");
                        // Status 0 in the result object means the card was blocked and account
                        // deletion proceeds. Any other status hides the spinner and shows the
                        // blocking error, with the service's info text appended after a blank line
                        // when present.
                        if (result2.optInt("status") == 0) {
                            CancellaUtente();
                        } else {
                            ((Camst_Activity_Main) getActivity()).hideSpinner();
                            Alert.AlertComunicazione(getActivity(), "Errore", (result2.optString("info").isEmpty() ? getString(R.string.impossibile_eliminare_utente_a_causa_della_cartaok) : getString(R.string.impossibile_eliminare_utente_a_causa_della_cartaok) + "\n\n" + result2.optString("info")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed block request only hides the spinner; no message is shown and the account
            // is kept.
            @Override
            public void onError(String result) {

                ((Camst_Activity_Main) getActivity()).getSpinner().setVisibility(View.GONE);
            }
        }, Token_oauthCartaOK, "", Engine.CardBlackList + "&key1=" + id + "&block=1");
    }

    /**
     * Reads the card status and sets the fidelity box from Costanti.card as it stands when the
     * call returns, or unchecked if no card is cached; any error also unchecks it. Since the
     * change listener is attached by then, a change from checked to unchecked opens the fidelity
     * warning.
     */
    public void cardReadOK(String idForCartaOk, String client_codeForCartaOk, String authToken) {
        ((Camst_Activity_Main) getActivity()).showSpinner();
        MethodManager.cardReadOK(idForCartaOk, client_codeForCartaOk, authToken, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                if (Costanti.card != null)
                    checkFidelityProgram.setChecked(Costanti.card.isFidelityActived());
                else checkFidelityProgram.setChecked(false);
            }

            @Override
            public void onError(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                checkFidelityProgram.setChecked(false);
            }
        });
    }
}
