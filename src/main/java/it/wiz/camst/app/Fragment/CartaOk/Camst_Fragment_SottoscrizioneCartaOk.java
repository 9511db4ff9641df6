/*
 * Shows and saves the logged-in user's profile as part of subscribing a card. onCreateView fills
 * the fields from the shared user in Costanti, tints them and wires the listeners. Pressing save
 * runs a chain: the privacy-policy flag, then checkNoFieldEmpty, then createTokenForSerenissima,
 * then cardReadOK. When cardReadOK succeeds and Costanti.card is set, it copies the card code and
 * circuit into the user and calls AggiornaDatiProfilo. On success, AggiornaDatiProfilo replaces
 * and stores the user and opens Camst_Fragment_CartaOk. The listeners write the privacy flags, the
 * two acconsento flags and sessoSelezionato, and the save chain reads them.
 */
package it.wiz.camst.app.Fragment.CartaOk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Activity.PrivacyDialogFragment;
import it.wiz.camst.app.Beans.Allergeni;
import it.wiz.camst.app.Beans.Utente;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are found in onCreateView and stay null until then, so every method below needs
 * the view to exist and the fragment to be attached to a Camst_Activity_Main.
 */
public class Camst_Fragment_SottoscrizioneCartaOk extends Fragment {

    EditText edtNome, edtCognome, edtEmail, edt_codiceFiscale, edt_Residenza, edtLuogoNascita;
    RelativeLayout Rl_Logout, Rl_CancellaUtente;
    /**
     * Empty means the user has not picked a gender on this screen, so AggiornaDatiProfilo sends
     * the stored gender instead; otherwise it holds the value from SceltaSesso at the picked
     * index.
     */
    String sessoSelezionato = "";
    TextView edtData, LabelResid, LabelSesso, PreAccept, LabelCodiceF, LabelNome, LabelCognome, LabelData, LabelEmail, edtSesso, bt_salva, LabelPrivacy, LabelLuogoNascita, ScopridiPiu;
    View view;
    ImageView ch_acconsento, imgData, imgSesso;
    ArrayList<Allergeni> ArrayFiltriSelezionati = new ArrayList<>();
    CheckBox checkBox1, checkBox2;
    ArrayList<String> SceltaSesso = new ArrayList<>();
    /**
     * Privacy_chk_1 to Privacy_chk_4 hold, in order, the marketing, profilation, market research
     * and privacy policy flags, as loaded and sent. Privacy is the toggle state of the single
     * aggregate image and starts false whatever was loaded. acconsento1 and acconsento2 mirror the
     * two checkboxes and are required by checkNoFieldEmpty.
     */
    private boolean acconsento1 = false, acconsento2 = false, Privacy = false, Privacy_chk_1 = false, Privacy_chk_2 = false, Privacy_chk_3 = false, Privacy_chk_4 = false;
    TextView contratto_2;
    private CheckBox attivazioneProgrammaFedelta;
    private TextView btContrattoFidelity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated through Engine's inflater with a null parent; the passed inflater
        // and container are ignored. The casts below need the host activity to be
        // Camst_Activity_Main, or they throw ClassCastException.
        view = Engine.getLayoutInflater().inflate(R.layout.layout_sottoscrizione_carta, null);
        ((Camst_Activity_Main) getActivity()).SetTextTitle(getResources().getString(R.string.title_sottoscrizione_carta));
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Profilo");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        edtNome = view.findViewById(R.id.edt_nome);
        edtCognome = view.findViewById(R.id.edt_cognome);
        edtData = view.findViewById(R.id.edt_data);
        edtEmail = view.findViewById(R.id.edt_email);
        edt_codiceFiscale = view.findViewById(R.id.edt_codicefiscale);
        edt_Residenza = view.findViewById(R.id.edt_residenza);
        edtSesso = view.findViewById(R.id.sesso2);
        PreAccept = view.findViewById(R.id.allegato_c);
        ch_acconsento = view.findViewById(R.id.imageView39);
        ScopridiPiu = view.findViewById(R.id.textView70);
        imgData = view.findViewById(R.id.imageView7);
        bt_salva = view.findViewById(R.id.bt_salva);
        imgSesso = view.findViewById(R.id.img_sesso);
        LabelNome = view.findViewById(R.id.nome);
        LabelCognome = view.findViewById(R.id.cognome);
        LabelData = view.findViewById(R.id.data);
        LabelEmail = view.findViewById(R.id.email);
        LabelCodiceF = view.findViewById(R.id.codicefiscale);
        LabelResid = view.findViewById(R.id.residenza);
        LabelSesso = view.findViewById(R.id.residenza2);
        LabelPrivacy = view.findViewById(R.id.textView4s);
        LabelLuogoNascita = view.findViewById(R.id.luogodinascita);
        edtLuogoNascita = view.findViewById(R.id.edt_luogodinascita);
        attivazioneProgrammaFedelta = view.findViewById(R.id.switch2);
        btContrattoFidelity = view.findViewById(R.id.contratto_3);
        contratto_2 = view.findViewById(R.id.contratto_2);
        checkBox1 = view.findViewById(R.id.ch_acconsento_1);
        checkBox2 = view.findViewById(R.id.ch_acconsento_2);
        Rl_Logout = view.findViewById(R.id.rl_logout);
        Rl_CancellaUtente = view.findViewById(R.id.deleteaccount);

        // Email is shown but can't be edited; its text is still sent in the update.
        edtEmail.setEnabled(false);

        // The "obbligatorio" suffix is appended to the freshly inflated label text, so building
        // the view again doesn't double it.
        LabelData.setText(LabelData.getText().toString() + " " + getActivity().getResources().getString(R.string.obbligatorio));
        LabelCodiceF.setText(LabelCodiceF.getText().toString() + " " + getActivity().getResources().getString(R.string.obbligatorio));
        LabelResid.setText(LabelResid.getText().toString() + " " + getActivity().getResources().getString(R.string.obbligatorio));
        LabelSesso.setText(LabelSesso.getText().toString() + " " + getActivity().getResources().getString(R.string.obbligatorio));
        LabelPrivacy.setText(LabelPrivacy.getText().toString() + " " + getActivity().getResources().getString(R.string.obbligatorio));
        LabelLuogoNascita.setText(LabelLuogoNascita.getText().toString() + " " + getActivity().getResources().getString(R.string.obbligatorio));

        try {
            // Only the first ten characters of the stored birthday are converted for display. A
            // shorter non-empty value throws IndexOutOfBoundsException, and the field is left
            // blank.
            if (!Costanti.UtenteLoggato.getBirthday().equals(""))
                edtData.setText(MethodsDate.ConvertiData(Costanti.UtenteLoggato.getBirthday().substring(0, 10)));
        } catch (IndexOutOfBoundsException e) {
            edtData.setText("");
        }

        // These are the values sent as gender, indexed like the picker: 0 "no answer", 1 "male", 2
        // "female". The text shown for the same index comes from Costanti.SceltaSesso.
        SceltaSesso.add("no answer");
        SceltaSesso.add("male");
        SceltaSesso.add("female");
        //Riempiamo i campi
        edtNome.setText(Costanti.UtenteLoggato.getName() != null && !Costanti.UtenteLoggato.getName().equals("null") ? Costanti.UtenteLoggato.getName() : "");
        edtCognome.setText(Costanti.UtenteLoggato.getSurname() != null && !Costanti.UtenteLoggato.getSurname().equals("null") ? Costanti.UtenteLoggato.getSurname() : "");
        edtEmail.setText(Costanti.UtenteLoggato.getEmail() != null && !Costanti.UtenteLoggato.getEmail().equals("null") ? Costanti.UtenteLoggato.getEmail() : "");
        edt_codiceFiscale.setText(Costanti.UtenteLoggato.getCf() != null && !Costanti.UtenteLoggato.getCf().equals("null") ? Costanti.UtenteLoggato.getCf() : "");
        edt_Residenza.setText(Costanti.UtenteLoggato.getAddress() != null && !Costanti.UtenteLoggato.getAddress().equals("null") ? Costanti.UtenteLoggato.getAddress() : "");
        edtSesso.setText(Costanti.UtenteLoggato.getGender() != null && !Costanti.UtenteLoggato.getGender().equals("null") ? Costanti.UtenteLoggato.getGender() : "");
        edtLuogoNascita.setText(Costanti.UtenteLoggato.getLuogoDiNascita() != null && !Costanti.UtenteLoggato.getLuogoDiNascita().equals("null") ? Costanti.UtenteLoggato.getLuogoDiNascita() : "");

        /*Imposta colore carta*/
        edtNome.setTextColor(MethodsForVersion.getColore2());
        edtCognome.setTextColor(MethodsForVersion.getColore2());
        edtData.setTextColor(MethodsForVersion.getColore2());
        edtEmail.setTextColor(MethodsForVersion.getColore2());
        edt_codiceFiscale.setTextColor(MethodsForVersion.getColore2());
        edt_Residenza.setTextColor(MethodsForVersion.getColore2());
        edtLuogoNascita.setTextColor(MethodsForVersion.getColore2());
        edtSesso.setTextColor(MethodsForVersion.getColore2());
        contratto_2.setTextColor(MethodsForVersion.getColore2());

        imgData.setColorFilter(MethodsForVersion.getColore2());
        imgSesso.setColorFilter(MethodsForVersion.getColore2());

        // Any nonzero stored value counts as granted here, while the image choice further down
        // compares each value with exactly 0 or 1.
        Privacy_chk_1 = Costanti.UtenteLoggato.getData_use_auth_for_marketing() != 0;
        Privacy_chk_2 = Costanti.UtenteLoggato.getData_use_auth_for_profilation() != 0;
        Privacy_chk_3 = Costanti.UtenteLoggato.getData_use_auth_for_market_research() != 0;
        Privacy_chk_4 = Costanti.UtenteLoggato.getPrivacy_policy_agreement() != 0;

        checkBox1.setButtonTintList(MethodsForVersion.getColore2Dinamically());
        checkBox2.setButtonTintList(MethodsForVersion.getColore2Dinamically());
        attivazioneProgrammaFedelta.setButtonTintList(MethodsForVersion.getColore2Dinamically());
        ch_acconsento.setImageTintList(MethodsForVersion.getColore2Dinamically());
        bt_salva.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());

        // With the card feature off, the gender, residence and tax-code rows are hidden;
        // checkNoFieldEmpty still reads those fields.
        if (!Costanti.DatiParametrici.getParam_FunzioniApp().isCartaOK()) {
            LabelSesso.setVisibility(View.GONE);
            edtSesso.setVisibility(View.GONE);
            imgSesso.setVisibility(View.GONE);
            LabelResid.setVisibility(View.GONE);
            edt_Residenza.setVisibility(View.GONE);
            LabelCodiceF.setVisibility(View.GONE);
            edt_codiceFiscale.setVisibility(View.GONE);
        }

        // The picker gets edtData itself and writes the chosen date into it (see showDatePicker).
        edtData.setOnClickListener(this::showDatePicker);

        checkBox1.setOnCheckedChangeListener((buttonView, isChecked) -> acconsento1 = isChecked);

        checkBox2.setOnCheckedChangeListener((buttonView, isChecked) -> acconsento2 = isChecked);

        // Opens the detailed privacy dialog seeded with the four current flags. On dismiss it
        // copies them back and picks the image: all four true shows selected, only the policy flag
        // true shows the empty box, and anything else shows the middle state. For example, 1 and 2
        // true, 3 false, 4 true gives middle; all four false also gives middle. Privacy is not
        // updated here, so the next tap on the image toggles from its previous value.
        ScopridiPiu.setOnClickListener(view -> {
            PrivacyDialogFragment fragment = PrivacyDialogFragment.newInstance();
            fragment.setPrivacy1(Privacy_chk_1);
            fragment.setPrivacy2(Privacy_chk_2);
            fragment.setPrivacy3(Privacy_chk_3);
            fragment.setPrivacy4(Privacy_chk_4);
            fragment.show(getActivity().getSupportFragmentManager(), "Profilo");
            fragment.setOnDismissListener(dialog -> {
                Privacy_chk_1 = fragment.isPrivacy1();
                Privacy_chk_2 = fragment.isPrivacy2();
                Privacy_chk_3 = fragment.isPrivacy3();
                Privacy_chk_4 = fragment.isPrivacy4();
                if (Privacy_chk_1 && Privacy_chk_2 && Privacy_chk_3 && Privacy_chk_4) {
                    ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox_selected));
                } else if (!Privacy_chk_1 && !Privacy_chk_2 && !Privacy_chk_3 && Privacy_chk_4) {
                    ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox));
                } else {
                    ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox_middle));
                }
            });


        });

        // Toggles all four flags together. Because Privacy starts false, the first tap always
        // selects all four, even when the loaded flags were already all granted.
        ch_acconsento.setOnClickListener(v -> {
            if (Privacy) {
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

        // On dismiss, the picker's index sets both the value to send and the shown label. For
        // example, index 2 stores "female" in sessoSelezionato and shows entry 2 of
        // Costanti.SceltaSesso.
        edtSesso.setOnClickListener(view -> {
            SelezionaSesso Sesso = new SelezionaSesso();
            Sesso.show(getFragmentManager(), "ListaLocaliDialog");
            Sesso.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.genericRoundedDialog);
            Sesso.setOnDismissListener(dialog -> {
                sessoSelezionato = SceltaSesso.get(Sesso.getIndexSesso());
                edtSesso.setText(Costanti.SceltaSesso.get(Sesso.getIndexSesso()));
            });
        });

        // Opens the acceptance link in whatever app handles ACTION_VIEW for that URI.
        contratto_2.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Costanti.link_accettazione));
            startActivity(intent);
        });

        // Shows the privacy page in frameContent and adds it to the back stack, so back returns to
        // this form.
        LabelPrivacy.setOnClickListener(view -> {
            Fragment fragment = new Camst_Fragment_PagineWeb();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putString("UrlWeb", Engine.Privacy);
            bundle.putString("titolo", "Privacy Policy");

            fragment.setArguments(bundle);

            transaction.replace(R.id.frameContent, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        });

        // Order matters: the policy flag is checked first, then the fields, where an empty string
        // from checkNoFieldEmpty means valid. On failure it is called a second time just to get
        // the message. Only a valid form asks for a token and then reads the card.
        bt_salva.setOnClickListener(view -> {

            if (!Privacy_chk_4) {
                Alert.AlertComunicazione(getActivity(), "", getResources().getString(R.string.accettazione_privacy));
            } else if (checkNoFieldEmpty().isEmpty()) {
                Costanti.UtenteLoggato.setAllergens(ArrayFiltriSelezionati);
                MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The id and client code are turned into strings by concatenating with an
                        // empty string.
                        cardReadOK("" + Costanti.UtenteLoggato.getIdForCartaOk(), "" + Costanti.UtenteLoggato.getClient_codeForCartaOk(), result);
                    }

                    @Override
                    public void onError(String result) {
                        // An empty error text is replaced with a fixed message.
                        Alert.AlertComunicazione(getActivity(), "", result.isEmpty() ? "Errore lettura dati carta" : result);
                    }
                });
            } else {
                Alert.AlertComunicazione(getActivity(), "", checkNoFieldEmpty());
            }


        });

        // In this variant the aggregate privacy row is hidden, so the flags keep their loaded
        // values and the policy flag alone still decides whether save can go ahead.
        if (MethodsForVersion.isFoodTalent()) {
            //Nascondo la riga Privacy
            ScopridiPiu.setVisibility(View.GONE);
            PreAccept.setVisibility(View.GONE);
            ch_acconsento.setVisibility(View.GONE);
        } else {
            // The starting image comes from the stored values: all four 0 shows empty, all four
            // exactly 1 shows selected, and any mix, or a value other than 0 or 1, shows the
            // middle state.
            if (Costanti.UtenteLoggato.getData_use_auth_for_marketing() == 0 &&
                    Costanti.UtenteLoggato.getPrivacy_policy_agreement() == 0 &&
                    Costanti.UtenteLoggato.getData_use_auth_for_profilation() == 0 && Costanti.UtenteLoggato.getData_use_auth_for_market_research() == 0) {
                ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox));
            } else if (Costanti.UtenteLoggato.getData_use_auth_for_marketing() == 1 &&
                    Costanti.UtenteLoggato.getPrivacy_policy_agreement() == 1 &&
                    Costanti.UtenteLoggato.getData_use_auth_for_profilation() == 1 && Costanti.UtenteLoggato.getData_use_auth_for_market_research() == 1) {
                ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox_selected));
            } else {
                ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox_middle));
            }
        }



        // Both are hidden by default and shown only in the CartaOk or Tavolamica variants when the
        // user already has a card code. The switch's checked state is sent as fidelity_agreement
        // whether or not it is visible.
        attivazioneProgrammaFedelta.setVisibility(View.GONE);
        btContrattoFidelity.setVisibility(View.GONE);
        if (MethodsForVersion.isCartaOk() || MethodsForVersion.isTavolamica()) {
            if (Costanti.UtenteLoggato.getOk_card_code() != null && !Costanti.UtenteLoggato.getOk_card_code().isEmpty()) {
                attivazioneProgrammaFedelta.setVisibility(View.VISIBLE);
                btContrattoFidelity.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Builds the update body from the form fields, the shared user and the flags, then posts it
     * with the user's bearer token and shows the spinner until a callback runs. The card code and
     * circuit come from the user, which cardReadOK has just set, and ok_card_contract_agreement is
     * always sent as true.
     */
    public void AggiornaDatiProfilo() {
        ((Camst_Activity_Main) getActivity()).showSpinner();

        Map<String, String> headers = new HashMap<>();
        Map<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("project_code", Costanti.ProjectCode);
        jsonParams.put("name", edtNome.getText().toString());
        jsonParams.put("surname", edtCognome.getText().toString());
        jsonParams.put("email", edtEmail.getText().toString());
        jsonParams.put("shop_id", Costanti.UtenteLoggato.getShop_id());
        jsonParams.put("telephone", Costanti.UtenteLoggato.getTelephone());
        if (!edtData.getText().toString().equals(""))
            jsonParams.put("birthday", MethodsDate.ConvertiDataReverse(edtData.getText().toString()));
        if (sessoSelezionato.equals(""))
            jsonParams.put("gender", Costanti.UtenteLoggato.getGender());
        else
            jsonParams.put("gender", sessoSelezionato);
        jsonParams.put("ok_card_code", Costanti.UtenteLoggato.getOk_card_code());
        jsonParams.put("circuit", Costanti.UtenteLoggato.getCircuit());
        jsonParams.put("address", edt_Residenza.getText().toString());
        jsonParams.put("cf", edt_codiceFiscale.getText().toString());
        jsonParams.put("company_code", Costanti.UtenteLoggato.getCompany_code());
        jsonParams.put("birthplace", edtLuogoNascita.getText().toString());

        jsonParams.put("data_use_auth_for_marketing", Privacy_chk_1);
        jsonParams.put("data_use_auth_for_profilation", Privacy_chk_2);
        jsonParams.put("data_use_auth_for_market_research", Privacy_chk_3);
        jsonParams.put("privacy_policy_agreement", Privacy_chk_4);
        jsonParams.put("fidelity_agreement", attivazioneProgrammaFedelta.isChecked());
        jsonParams.put("ok_card_contract_agreement", true);

        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + Costanti.TokenUtenteLoggato);
        CallManager.UserUpdate(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                JSONObject jo = null;
                try {
                    jo = new JSONObject(result);
                    // Only a response with a non-empty id counts as success. The user is then
                    // rebuilt from the response and its JSON is saved under Pref_UTENTE, so the
                    // new data outlives the session.
                    if (!jo.optString("id").equals("")) {
                        Costanti.UtenteLoggato = new Utente(jo);
                        Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, Costanti.UtenteLoggato.getJSON());
                        AlertAggiornamentoDati(getActivity().getResources().getString(R.string.update));
                    } else {
                        ((Camst_Activity_Main) getActivity()).hideSpinner();
                        // The error text is the "error" field, else the "message" field, as the
                        // users backend sends them: {"message":"Invalid email"} shows "Invalid email".
                        Alert.PopUP_Errore(jo.optString("error", jo.optString("message")));
                    }
                } catch (JSONException e) {
                    // A response that isn't JSON is only printed; the spinner was already hidden
                    // at the start of onSuccess.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                Alert.PopUP_Errore(result);
            }
        }, Engine.getContext(), jsonParams, headers, Engine.API_UPDATE);
    }

    /**
     * Pressing the positive button replaces the content with Camst_Fragment_CartaOk and adds it to
     * the back stack.
     */
    public void AlertAggiornamentoDati(String Message) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content(Message)
                .contentColor(getResources().getColor(R.color.clr_black))
                .onPositive((dialog1, which) -> {
                    dialog1.dismiss();
                    Camst_Fragment_CartaOk cartaOk = new Camst_Fragment_CartaOk();
                    FragmentTransaction transitionfrag = getActivity().getSupportFragmentManager().beginTransaction();
                    transitionfrag.replace(R.id.frameContent, cartaOk);
                    transitionfrag.addToBackStack(null);
                    transitionfrag.commit();
                })
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }

    /**
     * The picker holds a reference to edtData and writes the chosen date straight into it.
     */
    public void showDatePicker(View v) {
        final DialogFragment picker = new MyDateByrthdayPickerDialog();
        ((MyDateByrthdayPickerDialog) picker).setTextView(edtData);
        picker.show(getFragmentManager(), "date picker");
    }

    public void MessaggioErrore(Activity activity) {

        // The text comes from the given activity, but the button label uses this fragment's
        // resources, so the fragment must be attached when this runs.
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .content(activity.getResources().getString(R.string.error_cancella_utente))
                .positiveText(getResources().getString(R.string.chiudi))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the message for the first failing rule, in field order, or an empty string when all
     * pass. The tax code must be exactly 16 characters: 15 fails with the tax-code message, and 16
     * of any characters passes. The two consent checkboxes are checked last.
     */
    public String checkNoFieldEmpty() {
        if (edtNome.getText().toString().isEmpty()) {
            return getString(R.string.nome_obbligatorio);
        } else if (edtCognome.getText().toString().isEmpty()) {
            return getString(R.string.cognome_obbligatorio);
        } else if (edtEmail.getText().toString().isEmpty()) {
            return getString(R.string.email_obbligatorio);
        } else if (edtData.getText().toString().isEmpty()) {
            return getString(R.string.data_obbligatoria);
        } else if (edt_codiceFiscale.getText().toString().isEmpty() || edt_codiceFiscale.getText().toString().length() != 16) {
            return getString(R.string.cf_obbligatorio);
        } else if (edt_Residenza.getText().toString().isEmpty()) {
            return getString(R.string.residenza_obbligatoria);
        } else if (edtSesso.getText().toString().isEmpty()) {
            return getString(R.string.sesso_obbligatoria);
        } else if (edtLuogoNascita.getText().toString().isEmpty()) {
            return getString(R.string.luogo_obbligatorio);
        } else if (!acconsento1) {
            return getString(R.string.accettazione_1);
        } else if (!acconsento2) {
            return getString(R.string.accettazione_2);
        } else {
            return "";
        }
    }

    public void cardReadOK(String idCarta, String clientCode, String token) {
        // On success, the card code and circuit are copied from the shared Costanti.card into the
        // user before AggiornaDatiProfilo, so the update sends them. If Costanti.card is null, no
        // update is sent and no message is shown; only the spinner is hidden.
        MethodManager.cardReadOK(idCarta, clientCode, token, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                if (Costanti.card != null) {
                    Costanti.UtenteLoggato.setOk_card_code(Costanti.card.getCodiceTessera());
                    Costanti.UtenteLoggato.setCircuit(Costanti.card.getCCircuito());
                    AggiornaDatiProfilo();
                }
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }

            @Override
            public void onError(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                // An empty error text is replaced with the same fixed message as the token error.
                Alert.AlertComunicazione(getActivity(), "", result.isEmpty() ? "Errore lettura dati carta" : result);
            }
        });

    }
}
