/*
 * Shows the payment card's code and balance, loads its movement history into a list, and opens the
 * payment and refill screens. onCreateView binds the views, styles them in initLayout, wires the
 * listeners and then calls Start. Start fills the header from the shared Costanti.card, sends a
 * profile update, and then gets a token that getCardMovement uses to download the movements.
 * Pull-to-refresh gets a token and re-reads the card through cardReadOK, which reruns Start on
 * success. State is shared through static Costanti fields (card, UtenteLoggato,
 * TokenUtenteLoggato), so the screen shows whatever those hold when Start runs.
 */
package it.wiz.camst.app.Fragment.CartaOk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Adapter.RecycleAdapter;
import it.wiz.camst.app.Beans.ItemMovimento;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Camst_Fragment_CartaOk extends Fragment
{

    View view;

    /**
     * Holds the movement list adapter; getCardMovement replaces it with a new one on each
     * successful load.
     */
    RecyclerView.Adapter RecycleAdapter;
    // Declaring Layout Manager as a linear layout manager
    RecyclerView.LayoutManager layoutManager;
    // Declaring RecyclerView
    RecyclerView recyclerView;

    /**
     * Pull-to-refresh container; its indicator is turned off by getCardMovement on success or by
     * stopRefreshWithError on any failed step.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    TextView CodiceTessera, ImportoDisponibile, labelInfo, btPagamento, btRicarica, sendEmail ;
    ImageView iconaBorsellino ;
    ConstraintLayout BgCartaOk ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so root layout parameters that depend on a parent are not
        // applied; the fragment framework attaches the returned view itself.
        view = Engine.getLayoutInflater().inflate(R.layout.layout_cartaok, null);
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "cartaOk");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        ((Camst_Activity_Main) getActivity()).SetTextTitle(getResources().getString(R.string.titolo_cartaok));

        // All of these must be bound before initLayout and Start run, because both write to these
        // fields straight away.
        CodiceTessera = view.findViewById(R.id.textView74);
        ImportoDisponibile = view.findViewById(R.id.textView76);
        btPagamento = view.findViewById(R.id.textView77);
        btRicarica = view.findViewById(R.id.textView79);
        labelInfo = view.findViewById(R.id.textView80);
        recyclerView = view.findViewById(R.id.recycle_list);
        mSwipeRefreshLayout = view.findViewById(R.id.swiperefresh_items);
        sendEmail = view.findViewById(R.id.textView115);
        BgCartaOk = view.findViewById(R.id.ctrCartaOk);
        iconaBorsellino = view.findViewById(R.id.imageView55);

        initLayout();

        ((Camst_Activity_Main) getActivity()).addBrithness(2);
           // ACTION_SENDTO with a bare "mailto:" URI offers only mail apps. With none installed
           // startActivity throws ActivityNotFoundException and the tap does nothing.
           sendEmail.setOnClickListener(v ->
            {
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:"));
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"app@support.example"});
                // The subject line comes from Engine; the recipient is fixed and the body is left
                // empty for the user.
                i.putExtra(Intent.EXTRA_SUBJECT, Engine.getObjectForEmail());
                try { startActivity(i); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
            });

        btPagamento.setOnClickListener(v ->
        {
            // The payment screen gets its title and the current card code through arguments, read
            // from Costanti.card at tap time.
            Fragment frag = new Camst_Fragment_CartaOk_Pagamento();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("title", getActivity().getResources().getString(R.string.qrcode_di_pagamento));
            bundle.putString("codice", Costanti.card.getCodiceTessera());
            frag.setArguments(bundle);
            // Replacing frameContent and adding to the back stack lets Back return to this screen.
            ft.replace(R.id.frameContent, frag);
            ft.addToBackStack(null);
            ft.commit();
        });

        // Refresh chain: token, then card read, then Start(), which reloads the movements. The
        // refresh indicator is turned off inside getCardMovement's callbacks, or by a failed step.
        mSwipeRefreshLayout.setOnRefreshListener(
                () ->
                        MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {

                            @Override
                            public void onSuccess(String response) {
                                // The ids are concatenated with an empty string so that whatever
                                // type the getters return is passed on as text.
                                cardReadOK("" + Costanti.UtenteLoggato.getIdForCartaOk(), "" + Costanti.UtenteLoggato.getClient_codeForCartaOk(), response);
                            }

                            @Override
                            public void onError(String response) {
                                stopRefreshWithError(response);
                            }
                        })
        );

        btRicarica.setOnClickListener(v ->
         {
             // The refill screen opens only when the app parameters enable refills; otherwise
             // checkAttivazioneCartaOk has already shown the disabled message.
             if(checkAttivazioneCartaOk())
             {
                 Camst_Fragment_CartaOk_Ricarica frag = new Camst_Fragment_CartaOk_Ricarica() ;
                 FragmentManager fm = getFragmentManager();
                 FragmentTransaction ft = fm.beginTransaction();
                 ft.replace(R.id.frameContent, frag);
                 ft.addToBackStack(null);
                 ft.commit();
             }
         }) ;

         Start();

        return view;
    }

    /**
     * Returns the refill flag from the parametric data; on false it also shows the configured
     * message in an alert with an empty title.
     */
    public boolean checkAttivazioneCartaOk()
    {
        boolean attivo = false ;
        if(Costanti.DatiParametrici.getParam_FunzioniApp().isOkCardRefills()) attivo = true ;
        else
        {
            String msg = Costanti.DatiParametrici.getParam_FunzioniApp().getDisabledOkCardRefillsMessage() ;
            Alert.AlertComunicazione(getActivity(), "",msg);
        }

        return attivo ;
    }

    public void Start()
    {
        if (Costanti.card != null)
        {
            // The profile update runs on every Start, so each refresh and each return to this
            // screen sends it again.
            AggiornaDatiProfilo(Costanti.card.getCodiceTessera(), Costanti.card.getCCircuito());

            CodiceTessera.setText(Costanti.card.getCodiceTessera());

            // The credit sum is divided by 100 as a double and formatted to two decimals with the
            // default locale, e.g. 1250 becomes 12.50 (12,50 in an Italian locale).
            String importo = String.format("%.2f", Camst_Fragment_CartaOk_Method.sumCredit() / 100d);
            ImportoDisponibile.setText(importo + " €");

        }
        else
        {
            // Without a card, the header shows a placeholder text and a dash for the balance.
            CodiceTessera.setText(R.string.card_non_presente);
            ImportoDisponibile.setText("-");
        }

        // The token request runs whether or not a card is loaded, so the movement list is always
        // requested.
        MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String tokenSerenissima)
            {
                getCardMovement(tokenSerenissima);
            }
            @Override
            public void onError(String error){
                stopRefreshWithError(error);
            }
        });
    }

    /**
     * Re-reads the card and reruns Start() on success. An error stops the refresh indicator and is
     * shown, leaving the screen unchanged.
     */
    public void cardReadOK(String cliendId, String serviceId, String token)
    {
        MethodManager.cardReadOK(cliendId, serviceId, token, new BaseActivity.VolleyCallback() {

            @Override
            public void onSuccess(String result) {
                // A reply that arrives after the fragment was detached leaves the screen alone.
                if (getActivity() != null) Start();
            }

            @Override
            public void onError(String result) {
                stopRefreshWithError(result);
            }
        });
    }

    /** A failed step stops the pull-to-refresh indicator and shows its error. */
    private void stopRefreshWithError(String message)
    {
        // The indicator is stopped only if it is running, but the alert is shown in every case,
        // including during the first load.
        if (mSwipeRefreshLayout.isRefreshing())
        {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        Alert.AlertComunicazione(getActivity(), "Errore", message);
    }

    //Serenissima - Methods => START
    public void AggiornaDatiProfilo(String CodiceCartaOK, String Circuito)
    {
        ((Camst_Activity_Main) getActivity()).showSpinner();
        // The Authorization header carries the logged-in user's token, not the Serenissima token
        // used for the card calls.
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("project_code", Costanti.ProjectCode);
        params.put("name", Costanti.UtenteLoggato.getName());
        params.put("surname", Costanti.UtenteLoggato.getSurname());
        params.put("email", Costanti.UtenteLoggato.getEmail());
        params.put("shop_id", Costanti.UtenteLoggato.getShop_id());
        params.put("telephone", Costanti.UtenteLoggato.getTelephone());
        params.put("gender", Costanti.UtenteLoggato.getGender());
        params.put("ok_card_code", CodiceCartaOK);
        params.put("circuit", Circuito);
        params.put("address", Costanti.UtenteLoggato.getAddress());
        params.put("cf", Costanti.UtenteLoggato.getCf());
        params.put("company_code", Costanti.UtenteLoggato.getCompany_code());
        // The three consent values are sent as booleans: only 1 becomes true, and any other number
        // becomes false.
        params.put("data_use_auth_for_marketing", Costanti.UtenteLoggato.getData_use_auth_for_marketing() == 1);
        params.put("data_use_auth_for_profilation", Costanti.UtenteLoggato.getData_use_auth_for_profilation() == 1);
        params.put("data_use_auth_for_market_research", Costanti.UtenteLoggato.getData_use_auth_for_market_research() == 1);

        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + Costanti.TokenUtenteLoggato);

        // The spinner shown above is hidden in both callbacks; in onSuccess it is hidden before
        // parsing, so a malformed reply does not leave it visible.
        CallManager.UserUpdate(getActivity(), new BaseActivity.VolleyCallback() {

            @Override
            public void onSuccess(String response)
            {
                try
                {
                    if (getActivity() != null)
                    {
                        ((Camst_Activity_Main) getActivity()).hideSpinner();
                    }

                    JSONObject jsonObject = new JSONObject(response);
                    // A non-empty "id" in the reply counts as success, and only then are the card
                    // code and circuit stored on the shared user object.
                    if(!jsonObject.optString("id").equals(""))
                    {
                        Costanti.UtenteLoggato.setOk_card_code(CodiceCartaOK);
                        Costanti.UtenteLoggato.setCircuit(Circuito);
                    } else
                    {
                        if (getActivity() != null) ((Camst_Activity_Main) getActivity()).hideSpinner();
                        // The message is the "error" field, else the "message" field, as the users
                        // backend sends them: for {"error":"msg"} it is "msg".
                        Alert.PopUP_Errore(jsonObject.optString("error", jsonObject.optString("message")));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String result)
            {
                if (getActivity() != null) ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        }, Engine.getContext(), params, headers, Engine.API_UPDATE);
    }

    public void getCardMovement(String tokenSerenissima)
    {
        // The label shows the downloading text until a reply replaces it, and keeps it if the
        // reply has no cardhistory object.
        labelInfo.setText(R.string.movimenti_download);
        final String bearerSerenissima = "Bearer " + tokenSerenissima;
        // The URL is Engine.ElencoSerenissima formatted with the user's card id, and the Bearer
        // header carries the Serenissima token passed in.
        CallManager.getInfoCartaOk(new BaseActivity.VolleyCallback()
        {
            @Override
            public void onSuccess(String response)
            {
                // The refresh indicator is turned off as soon as any reply arrives, before it is
                // parsed.
                if (mSwipeRefreshLayout.isRefreshing())
                {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                ArrayList<ItemMovimento> items = new ArrayList<>() ;
                try
                {
                    JSONObject jsonObject = new JSONObject(response) ;
                    // The expected shape is {"cardhistory":{"cmovs":[{...},...]}}; without
                    // cardhistory the list and the label are left unchanged.
                    JSONObject jsonOb = jsonObject.optJSONObject("cardhistory") ;
                    if(jsonOb != null)
                    {
                        JSONArray cmovs = jsonOb.optJSONArray("cmovs") ;
                        if(cmovs != null)
                        {
                            // Entries that are not JSON objects are skipped, so a list of three
                            // items with one null yields two movements.
                            for(int i = 0 ; i < cmovs.length() ; i++)
                                if(cmovs.optJSONObject(i) != null)
                                {
                                items.add(new ItemMovimento(cmovs.optJSONObject(i))) ;}
                        }

                        // A missing or empty cmovs array gives the no-movements label and an empty
                        // adapter.
                        if(items.isEmpty()) labelInfo.setText(R.string.no_movimenti);
                        else labelInfo.setText(R.string.movimenti);

                        RecycleAdapter = new RecycleAdapter(items, getActivity(), getFragmentManager());
                        recyclerView.setAdapter(RecycleAdapter);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String result)
            {
                stopRefreshWithError(result);
            }
        }, bearerSerenissima, "", String.format(Engine.ElencoSerenissima, Costanti.UtenteLoggato.getIdForCartaOk()));
    }
    //Serenissima - Methods => END

    /**
     * SetLayoutForType
     */
    public void initLayout()
    {
        // The refill button is visible only for the five flavors tested here; every other flavor
        // hides it.
        if(!MethodsForVersion.isTestCamst() && !MethodsForVersion.isCanteenBox() && !MethodsForVersion.isSiaf() && !MethodsForVersion.isCartaOk() && !MethodsForVersion.isTavolamica()) btRicarica.setVisibility(View.GONE);
        else btRicarica.setVisibility(View.VISIBLE);

        // A vertical linear layout; fixed size tells RecyclerView that item changes do not alter
        // its own size.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Tavolamica uses its own purse icon and brown, orange and beige tints; every other flavor
        // takes the dynamic second color and fixed blue and orange tints.
        if(MethodsForVersion.isTavolamica())
        {
            iconaBorsellino.setImageDrawable(Engine.getContext().getDrawable(R.drawable.fidelity_tavolamica_borsellino));
            ImportoDisponibile.setTextColor(MethodsForVersion.getMarrone());
            BgCartaOk.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            CodiceTessera.setTextColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));

            btPagamento.setBackgroundTintList(MethodsForVersion.getBeige());
            btRicarica.setBackgroundTintList(MethodsForVersion.getMarrone());
        }
        else
        {
            iconaBorsellino.setImageDrawable(Engine.getContext().getDrawable(R.mipmap.icon_borsellino));

            BgCartaOk.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
            iconaBorsellino.setImageTintList(MethodsForVersion.getColore2Dinamically());
            CodiceTessera.setTextColor(MethodsForVersion.getColore2());
            btRicarica.setBackgroundTintList(MethodsForVersion.getArancio());

            btPagamento.setBackgroundTintList(MethodsForVersion.getBlue());
            btPagamento.setTextColor(Engine.getContext().getResources().getColor(R.color.clr_white));
            btRicarica.setTextColor(Engine.getContext().getResources().getColor(R.color.clr_white));

        }

        // Runs after the branch above, so for CartaOk these colors override the ones set in the
        // else branch.
        if(MethodsForVersion.isCartaOk())
        {
            btPagamento.setBackgroundTintList(MethodsForVersion.getBluCartaOk());
            btPagamento.setTextColor(getResources().getColor(R.color.clr_white));
            ImportoDisponibile.setTextColor(getResources().getColor(R.color.cartaok_blu));
            labelInfo.setTextColor(getResources().getColor(R.color.cartaok_rosso));
        }
    }

}
