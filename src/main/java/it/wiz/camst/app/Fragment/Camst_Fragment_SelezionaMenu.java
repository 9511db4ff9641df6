package it.wiz.camst.app.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.BoxTakeAway;
import it.wiz.camst.app.Beans.ItemPiattoMenu;
import it.wiz.camst.app.Beans.Locali_Item;
import it.wiz.camst.app.Beans.MenuElement;
import it.wiz.camst.app.Dialog.ElencoLocali;
import it.wiz.camst.app.Dialog.MyDatePickerDialog;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.app.Fragment.TakeAway.Camst_Fragment_ElencoBox;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a restaurant and a day. With the "takeaway" argument it opens the box list,
 * otherwise the menu for that day.
 */
public class Camst_Fragment_SelezionaMenu extends Fragment
{

    View view;
    TextView edtData, edtLocale, txt_Salva, Titolo;
    ImageView Img_Azienda;
    ImageView ImgLocale, ImgData;
    RelativeLayout Rl_Top;
    Locali_Item localePreferito = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // SETTING DELLA VIEW
        view = Engine.getLayoutInflater().inflate(R.layout.layout_slezionamenu, null);

        // SETTING PER FIREBASE LOG
        ((Camst_Activity_Main)getActivity()).StartFirebaseLog("", "Select_menu");
        // SETTING PER FIREBASE LOG
        ((Camst_Activity_Main)getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());


        edtData = (TextView) view.findViewById(R.id.edt_data);
        Titolo = view.findViewById(R.id.textView13);
        edtLocale = (TextView) view.findViewById(R.id.edt_locale);
        txt_Salva = (TextView) view.findViewById(R.id.salva);
        ImgLocale = view.findViewById(R.id.imageView8);
        Img_Azienda = view.findViewById(R.id.imageView11);
        ImgData = view.findViewById(R.id.imageView7);
        Rl_Top = view.findViewById(R.id.rl_top);

        // SE SONO O MENO IN ORDINE PER BOX
        boolean TakeAway = getArguments().getBoolean("takeaway", false);

        // The Tavolamica build uses a fixed white header. Otherwise Colore1 from the client
        // parameters is used, and Color.parseColor throws IllegalArgumentException if that string
        // is not a colour.
        if (MethodsForVersion.isTavolamica())
        {
            // CUSTOMIZE DA TAVOLAMICA
            Rl_Top.setBackgroundColor(getResources().getColor(R.color.clr_white));
            edtLocale.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_greyblack_radius_30));
            edtData.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_greyblack_radius_30));
        }
        else
        {
            Rl_Top.setBackgroundColor(Color.parseColor(Costanti.DatiParametrici.getParam_DettaglioCliente().getColore1()));
        }

        // SETTING DEL COLORE 2 DELLA SCHIFEZIONE
        Titolo.setTextColor(MethodsForVersion.getColore2());
        edtData.setTextColor(MethodsForVersion.getColore2());
        edtLocale.setTextColor(Color.parseColor(Costanti.DatiParametrici.getParam_DettaglioCliente().getColore2()));
        edtLocale.setHintTextColor(MethodsForVersion.getColore2());
        edtData.setHintTextColor(MethodsForVersion.getColore2());
        ImgLocale.setColorFilter(MethodsForVersion.getColore2());
        ImgData.setColorFilter(MethodsForVersion.getColore2());

        // SETTING DEL LOGO
        MethodsPicasso.LoadImageWithPicassoNotCrop(Costanti.DatiParametrici.getParam_DettaglioCliente().getPositiveLogo(), Img_Azienda);

        // RECUPERO DEL LOCALE PREFERITO
        if (Costanti.LocaleSelezionato != null)
        {
            // A restaurant already chosen in this session takes priority over the user's own
            // shop_id.
            localePreferito = Engine.FindLocaleByCode(Costanti.LocaleSelezionato.getCode());
        } else {
            localePreferito = Engine.FindLocaleByCode(Costanti.UtenteLoggato.getShop_id());
        }
        edtLocale.setText(localePreferito.getTitle());

        // SETTING DELLA DATA. ALL'INIZIO SEMPRE DELLA DATA ODIERNA
        edtData.setText(MethodsDate.getStringDataOdiernaV1());

        // The picker writes the chosen date straight into edtData; the takeaway flag is passed on
        // to it.
        edtData.setOnClickListener(view -> {
            showDatePicker(view, TakeAway);
        });

        // SETTING DELLO SFONDO DEL COLORE 2 DELLA SCHIFEZIONE DAL MENU DI OPZIONI
        txt_Salva.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());

        // SETTING DEL TITOLO
        ((Camst_Activity_Main) getActivity()).SetTextTitle(getResources().getString(R.string.title_menu)+"_");

        // Both branches call SetTextTitle again after the generic title set above.
        if (TakeAway)
        {
            ((Camst_Activity_Main) getActivity()).SetTextTitle("TAKE_AWAY");
            Titolo.setVisibility(View.GONE);
        }
        else
        {
            ((Camst_Activity_Main) getActivity()).SetTextTitle("MENU_".toUpperCase());
        }

        edtLocale.setOnClickListener(view -> {

            ElencoLocali locali = new ElencoLocali();
            locali.setFiltra(true);// DEVO FILTRARE I LOCALI SULLA BASE DI QUELLO CHE HA IL SEGNALINO
            locali.show(getFragmentManager(), "ListaLocaliDialog");
            locali.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.genericRoundedDialog);
            locali.setOnDismissListener(dialogInterface -> {
                // getIndexLocale is taken as a position in the stores with isMenu() true, in
                // structLustStores order. filtraLocali rebuilds that same filtered list.
                localePreferito = filtraLocali(locali.getIndexLocale());
                edtLocale.setText(localePreferito.getTitle());
            });
        });

        // Without takeaway, both fields must be non-empty before the menu request starts.
        txt_Salva.setOnClickListener(view -> {

            // MODIFICA PER SE SONO O MENO IN BOX
            if (!TakeAway)
            {
                // CONTROLLO SE HO SELEZIONATO ANCHE LA DATA. DI BASE LA DATA PUO NON ESSERCI
                if (!edtLocale.getText().toString().isEmpty() && !edtData.getText().toString().isEmpty())
                {
                    // APERTURA DELLA PAGINA DI PRANZO
                    getMenuLocale(localePreferito,  getCountOfDays(MethodsDate.getStringDataOdiernaV1(), edtData.getText().toString()));
                }
            }
            else
            {
                // CONTROLLO SULLA DATA E CHIAMATA AL MOTO PERPETUO DI AVVIAMENTO D'ORDINE
                Costanti.LocaleSelezionato = localePreferito;


                // Box, order and cart are reset before loading, so data from an earlier box cannot
                // carry over into this one.
                Costanti.LocaleTakeAway = localePreferito;
                // RESETTING DEL BOX
                Costanti.BoxTakeAway = null;
                // RESETTING DELL'ORDINE
                Costanti.ordineEffettuato = null; // PER EVITARE CHE UN UTENTE APRA IL BOX SENZA ALCUN ORDINE
                // RESETTING DEL CART
                Costanti.CartLunchBox.clear();// DEVO PULIRE IL CART

                // CALCOLO DELLA DATA E ROUTER
                if (getCountOfDays(MethodsDate.getStringDataOdiernaV1(), edtData.getText().toString()).equals("0"))
                {
                    // Only for today, a null from MethodsDate.CompareDate() shows
                    // Camst_Fragment_Vuoto with the chosen date instead of loading boxes. Other
                    // days always call getBox.
                    if (MethodsDate.CompareDate() != null)
                    {
                        getBox(getCountOfDays(MethodsDate.getStringDataOdiernaV1(), edtData.getText().toString()));
                    }
                    else
                    {
                        // APRIRE IL BOX CHIUSO CON MESSAGIO DI CHIUSURA
                        Fragment fragment = new Camst_Fragment_Vuoto();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // MANDO SOLO UN MESSAGGIO
                        Bundle mBundle = new Bundle();
                        mBundle.putString("data", edtData.getText().toString());
                        fragment.setArguments(mBundle);
                        fragmentTransaction.replace(R.id.frameContent, fragment);
                        // On the back stack, so Back returns to this selection screen.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }
                else
                {
                    getBox(getCountOfDays(MethodsDate.getStringDataOdiernaV1(), edtData.getText().toString()));
                }
            }
        });

        return view;
    }



    /**
     * The index must be within 0 and the number of isMenu() stores minus one; ArrayList.get throws
     * IndexOutOfBoundsException otherwise.
     */
    public Locali_Item filtraLocali(int IndexLocaleScelto)
    {
        ArrayList<Locali_Item> PosizioneLocali = new ArrayList<>();
        for (Locali_Item locale :  Costanti.structLustStores)
        {
            if (locale.isMenu())
            {
                PosizioneLocali.add(locale);
            }
        }

        return PosizioneLocali.get(IndexLocaleScelto);
    }


    // host attivita per il display del date picker
    public void showDatePicker(View view, boolean TakeAway)
    {
        MyDatePickerDialog newFragment = new MyDatePickerDialog();
        newFragment.setTextView(edtData);
        newFragment.setTakeAway(TakeAway);
        newFragment.show(getFragmentManager(), "date picker");
    }



    /**
     * dayOffset is the day offset from today produced by getCountOfDays, for example "0" for
     * today. It is sent as "date" and hashed as Token2 + restaurant code + offset, in that order.
     */
    public void getMenuLocale(Locali_Item locale, String dayOffset)
    {
        // Set before the request, so it changes even if the call fails.
        Costanti.LocaleSelezionato = locale;
        // SPINNER
        ((Camst_Activity_Main) getActivity()).showSpinner();
        // COSTRUZIONE DEL REQUEST
        MultipartBody requestBody;
        requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("restaurantCode", locale.getCode())
                .addFormDataPart("date", ""+dayOffset)
                .addFormDataPart("code", MethodManager.md5(Costanti.Token2+locale.getCode()+dayOffset))

                .build();

        // ARRAY LIST DEI PIATTI DEL MENU
        Costanti.structListPlates = new ArrayList<>();

        // CHIAMATA AL WS PER ESTRARRE IL LOCALE
        CallManager.callAsynckPost(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                // Nothing is shown once the user has left the screen.
                if (getActivity() == null) return;
                ((Camst_Activity_Main) getActivity()).hideSpinner();

                try {

                    // ElementMenu is cleared here and structListPlates was replaced before the
                    // request. A failed or empty response therefore opens the menu with no data
                    // instead of the previous one.
                    Costanti.ElementMenu = null;

                    if (result != null) {

                        JSONObject j = new JSONObject(result);
                        JSONObject MenuRecuperato = j.optJSONObject("data"); // QUI DEVO CAPIRE SE PER PORCODDIO RESTITUISCE UN ARRAY VUOTO OPPURE CHE COSA. DA QUELLO DEVO CAPIRE QUAL'E IL GIORNO CHE RESTITUISCE

                        // Every path, including missing data, a JSON error and onError, ends in
                        // showMenu, so the menu screen always opens.
                        if (MenuRecuperato != null) {

                            // CONTROLLO L'ESITO DEL SUMMIT
                            if (MethodsDate.CercaDataDisponibile(MenuRecuperato, Integer.parseInt(dayOffset)) != null)
                            {
                                // SE IL MIO FOTTUTO INDEX E ESISTENTE ALLORA POSSO PORCODDIO ESSERE FELICE. CHIAMATA AL MIO FOTTUTO MENU
                                JSONObject MenuPerData = MenuRecuperato.optJSONObject(MethodsDate.CercaDataDisponibile(MenuRecuperato, Integer.parseInt(dayOffset)));

                                if (MenuPerData != null) {

                                    // CREO UN OGGETTO DI TIPO MenuElement CHE MI ESTRAE LE COSE
                                    Costanti.ElementMenu = new MenuElement(MenuPerData);
                                    // ESTRAIAMO I PIATTI
                                    JSONObject PiattiperData = MenuPerData.optJSONObject("plates");
                                    // Engine.OrderListMenu runs only after all plates have been
                                    // added.
                                    if (PiattiperData != null) {
                                        // CICLO   PER RIEMPIERE LA LISTA DEI PIATTI
                                        Iterator<String> iter = PiattiperData.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            ItemPiattoMenu piatto = new ItemPiattoMenu(PiattiperData.optJSONObject(key));
                                            // AGGIUNTA DEL PIATTO ALLA LISTA
                                            Costanti.structListPlates.add(piatto);
                                        }
                                        // ORDINAMENTO DELLA LISTA DEL MENU
                                        Engine.OrderListMenu();
                                    }
                                }
                            }
                            // CALL TO MENU FRAGMENT
                            showMenu(dayOffset);
                        } else {
                            // CALL TO MENU FRAGMENT
                            showMenu(dayOffset);
                        }
                    } else {
                        // CALL TO MENU FRAGMENT
                        showMenu(dayOffset);
                    }
                } catch (JSONException e) {
                    // QUI QUALCOSA E ANDATO STORTO. POSSIBILE EVENIENZA NEL CASO DI UNA LISTA VUOTA RESTITUITA DAL WS
                    // CALL TO MENU FRAGMENT
                    showMenu(dayOffset);
                }
            }

            @Override
            public void onError(String result) {
                // Nothing is shown once the user has left the screen.
                if (getActivity() != null)
                {
                    ((Camst_Activity_Main) getActivity()).hideSpinner();
                    showMenu(dayOffset);
                }
            }
        }, Engine.getContext(), requestBody, Engine.API_ELENCOMENU);

    }

    /**
     * The day offset, not a formatted date, is passed to Camst_Fragment_Menu under "data". The
     * transaction is added to the back stack, so Back returns here.
     */
    public void showMenu(String IndexData)
    {
        ((Camst_Activity_Main) getActivity()).hideSpinner();

        Fragment fragment = new Camst_Fragment_Menu();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameContent, fragment);

        // MANDO SOLO UN MESSAGGIO
        Bundle mBundle = new Bundle();
        mBundle.putString("data", IndexData);
        fragment.setArguments(mBundle);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Both strings must be dd/MM/yyyy, otherwise a date stays null and the subtraction throws
     * NullPointerException. The result is the signed day difference as text: from day 10 to day 13
     * of the same month gives "3", and from day 13 to day 10 gives "-3".
     */
    public String getCountOfDays(String createdDateString, String expireDateString)
    {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Parsing in UTC makes every day exactly 24 hours. In a zone with daylight saving a 23
        // hour day gives 0.958, which truncates to 0.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date createdConvertedDate = null, expireCovertedDate = null;

        try {
            createdConvertedDate = dateFormat.parse(createdDateString);
            expireCovertedDate = dateFormat.parse(expireDateString);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        // DIFFERENZA IN GIORNI TRA LA DATA SELEZIONATA E QUELLA ODIERNA
        float diff = ((expireCovertedDate.getTime() - createdConvertedDate.getTime()) / (1000f * 60 * 60 * 24));

        // The int cast truncates toward zero, so only whole days count.
        return (int)diff+"";
    }

    /**
     * RECUPERA IL BOX SFRUTTANDO IL DATO CHE MI DICE QUANTI GIORNI E' DIFFERENTE LA DATA SCELTA DALL'ODIERNA
     * @param index DIFFERENZA IN GIORNI DALLA DATA ODIERNA
     */
    public void getBox(String index)
    {
        ((Camst_Activity_Main) getActivity()).showSpinner();

        // GESTIONE DELLA CHIAMATA
        CallManager.getParametri(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();

                // An unparseable response leaves response null. The spinner closes, the box is
                // cleared and no screen is opened.
                JSONObject response=null;

                try {
                    response = new JSONObject(result);
                }
                catch (JSONException e)
                {

                }
                // RESETTING DEI DATI DEL BOX
                Costanti.BoxTakeAway = null;

                if (response != null)
                {
                    JSONObject data = response.optJSONObject("data");
                    // The box date is today plus index days, so index must be an integer string.
                    if (data != null)
                    {
                        // ESTRAZIONE DEL BOX DALLA RISPOSTA DEL WS
                        Costanti.BoxTakeAway = new BoxTakeAway(data);
                        // SETTING DEL GIORNO DEL BOX
                        Costanti.BoxTakeAway.setDataBox(MethodsDate.getStringDataOdierna(Integer.parseInt(index)));
                    }

                    // CONTROLLO CHE QUALCOSA CI SIA
                    if (Costanti.BoxTakeAway != null && !Costanti.BoxTakeAway.getElencoBox().isEmpty())
                    {
                        // ELENCO BOX
                        Camst_Fragment_ElencoBox elencobox = new Camst_Fragment_ElencoBox();

                        FragmentManager fragmentManager1 = getFragmentManager();
                        FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();

                        // SOSTITUZIONE DEL FRAGMENT
                        fragmentTransaction1.replace(R.id.frameContent, elencobox);
                        fragmentTransaction1.addToBackStack(null);

                        // COMMIT
                        fragmentTransaction1.commit();
                    }
                    else
                    {
                        // BOX VUOTO
                        // APRIRE IL BOX CHIUSO CON MESSAGIO DI CHIUSURA
                        Fragment fragment = new Camst_Fragment_Vuoto();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // MANDO SOLO UN MESSAGGIO
                        Bundle mBundle = new Bundle();
                        // This is the text of edtData when the response arrives, not when the
                        // request started.
                        mBundle.putString("data", edtData.getText().toString());
                        fragment.setArguments(mBundle);
                        fragmentTransaction.replace(R.id.frameContent, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }
            }

            // On error the box is cleared and the user stays on this screen.
            @Override
            public void onError(String result) {
                // BOX VUOTO
                Costanti.BoxTakeAway = null;
                // CLOSING SPINNER
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        }, Engine.getContext(),  "", getUrlForBox(index));
    }


    /**
     * The hash order here is Token2 + day + restaurant code, which is not the order used by
     * getMenuLocale. This method reads Costanti.LocaleSelezionato, which the save handler sets
     * before calling getBox.
     */
    public String getUrlForBox(String Giorno)
    {
        // SHOP CODE
        String Url = Engine.API_TakeAwayBox
                + "?date=" + Giorno +
                "&code=" + MethodManager.md5(Costanti.Token2+Giorno+Costanti.LocaleSelezionato.getCode()) +
                "&restaurantCode=" + Costanti.LocaleSelezionato.getCode();

        return Url;
    }
}
