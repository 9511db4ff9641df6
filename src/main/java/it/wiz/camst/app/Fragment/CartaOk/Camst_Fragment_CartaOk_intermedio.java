/*
 * Shows the card summary screen with two tiles: the prepaid balance, which opens
 * Camst_Fragment_CartaOk, and the fidelity points, which open Camst_Fragment_Fidelity or show a
 * prompt. Start fills the card code and balance from Costanti.card and then calls initLayout,
 * which applies build colours and decides whether the fidelity tile is greyed out. Pull-to-refresh
 * first asks MethodManager.createTokenForSerenissima for a token, then passes it to cardReadOK,
 * whose success re-runs Start. Both error paths stop the spinner. The screen relies on the shared
 * Costanti.card, Costanti.LocaleSelezionato and Costanti.UtenteLoggato.
 */
package it.wiz.camst.app.Fragment.CartaOk;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Fragment.Camst_Fragment_Profilo;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

public class Camst_Fragment_CartaOk_intermedio extends Fragment {

    View view;
    ConstraintLayout CtrCartaOk,CtrFidelity;
    TextView CodiceTessera,ImportoDisponibile;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ImageView iconaBorsellino,iconaFidelity,arrowBorsellino,arrowFidelity;
    TextView importoPuntoFidelity;
    View ctrFidelityDisabled;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // Inflates through Engine's inflater rather than the one passed in, with a null parent.
        view = Engine.getLayoutInflater().inflate(R.layout.layout_cartaok_intermedio,null);
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("","cartaOk");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        ((Camst_Activity_Main) getActivity()).SetTextTitle(getString(R.string.la_mia_carta));
        CodiceTessera =  view.findViewById(R.id.textView74);
        ImportoDisponibile =  view.findViewById(R.id.textView76);
        mSwipeRefreshLayout  = view.findViewById(R.id.swiperefresh_items);
        CtrCartaOk =  view.findViewById(R.id.constraintLayout3);
        CtrFidelity = view.findViewById(R.id.ctrFidelity);
        iconaBorsellino = view.findViewById(R.id.imageView55);
        ctrFidelityDisabled = view.findViewById(R.id.disabled);
        iconaFidelity = view.findViewById(R.id.imageView55Fidelity);
        importoPuntoFidelity = view.findViewById(R.id.textView76Fidelity);
        arrowBorsellino = view.findViewById(R.id.imageView64);
        arrowFidelity = view.findViewById(R.id.imageView64Fidelity);
        ((Camst_Activity_Main) getActivity()).addBrithness(2);
        // Called after every view is bound and before the listeners are set, so the first render
        // uses whatever card is already cached.
        Start();

        CtrCartaOk.setOnClickListener((view) -> {Engine.startFragment((Camst_Activity_Main) getActivity(), new Camst_Fragment_CartaOk(),null);});
        // There are three outcomes. If the selected location has no fidelity program, an alert is
        // shown. If it has one but the card is missing or not activated, a prompt offers the
        // profile screen. Only when both checks pass does the fidelity screen open.
        CtrFidelity.setOnClickListener((view) -> {
             if(Costanti.LocaleSelezionato.isFidelityCardAvailability()) {
                 if(Costanti.card != null && Costanti.card.isFidelityActived()){
                     Engine.startFragment((Camst_Activity_Main) getActivity(), new Camst_Fragment_Fidelity(), null);
                 }else {
                     popupFidelityNonAttiva(getActivity(), getString(R.string.programma_fedelt_title), getString(R.string.programma_fedelta_abstract));
                 }
             }else{
                 Alert.AlertComunicazione(getActivity(), getString(R.string.programma_fedelt_title), getString(R.string.fidelity_disattivo_locale));
             }});

        // The refresh is a two-step chain: obtain a token, then read the card with it. The card
        // read cannot start until the token callback returns.
        mSwipeRefreshLayout.setOnRefreshListener(() ->  MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                // The token call's response is used as the authorization token. The user id and
                // client code are turned into strings by concatenating them with "".
                cardReadOK(""+ Costanti.UtenteLoggato.getIdForCartaOk(), ""+ Costanti.UtenteLoggato.getClient_codeForCartaOk(), response);
            }

            @Override
            public void onError(String response) {
                // A failed token request stops the spinner and shows the server's message under
                // the title "Errore". The card read is never attempted.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                Alert.AlertComunicazione(getActivity(), "Errore", response);
            }
        }));
        return view;
    }

    /**
     * The positive button, labelled as settings, dismisses the dialog and opens the profile
     * screen. The negative button only dismisses it. Both buttons use the positive-button colour.
     */
    public  void popupFidelityNonAttiva(Activity activity, String titolo, String contenuto){

        new MaterialDialog.Builder(activity)
                .content(contenuto)
                .title(titolo)
                .contentGravity(GravityEnum.CENTER)
                .titleGravity(GravityEnum.CENTER)
                .positiveText(getResources().getString(R.string.bt_impostazioni))
                .negativeText(getResources().getString(R.string.bt_annulla))
                .positiveColor(MethodsForVersion.getColorForPositiveButton(activity))
                .negativeColor(MethodsForVersion.getColorForPositiveButton(activity))
                .onNegative((dialog, which) -> dialog.dismiss())

                .onPositive((dialog, which) -> { dialog.dismiss(); Engine.startFragment((Camst_Activity_Main) getActivity(), new Camst_Fragment_Profilo(),null);})
                .show();

    }

    /**
     * Balance example: if sumCredit returns 1250, dividing by 100.00 gives 12.5, which is
     * formatted as "12.50 €". Because String.format uses the default locale here, an Italian
     * locale shows "12,50 €".
     */
    public void Start(){

        if(Costanti.card != null) {
            CodiceTessera.setText(Costanti.card.getCodiceTessera());
            ImportoDisponibile.setText(String.format("%.2f", (Camst_Fragment_CartaOk_Method.sumCredit() / 100.00)) + " €");
        }else {
            // Without a card, a placeholder string and "-" are shown, and initLayout still runs,
            // leaving the fidelity tile greyed out.
            CodiceTessera.setText(R.string.card_non_presente);
            ImportoDisponibile.setText("-");
        }
     initLayout();
    }

    /**
     * The read response is ignored. On success the spinner stops and Start redraws from
     * Costanti.card.
     */
    public  void cardReadOK(String  userId, String  client_Code, String authorization_Token){

        MethodManager.cardReadOK(userId, client_Code, authorization_Token, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // Reloads the screen from the current Costanti.card after a successful read, unless
                // the fragment was detached meanwhile.
                if (getActivity() != null) Start();
            }

            @Override
            public void onError(String response) {
                // Unlike the token error, a failed card read only stops the spinner and shows no
                // message, leaving the old values on screen.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Tavolamica uses its own icons, arrows and orange and brown tints. Other builds use the
     * standard icons tinted with the secondary colour.
     */
    public void initLayout(){

        if(MethodsForVersion.isTavolamica()){
            iconaBorsellino.setImageDrawable((Engine.getContext().getDrawable(R.drawable.fidelity_tavolamica_borsellino)));
            iconaFidelity.setImageDrawable((Engine.getContext().getDrawable(R.drawable.fidelity_tavolamica_raccolta_punti)));
            ImportoDisponibile.setTextColor(MethodsForVersion.getMarrone());
            importoPuntoFidelity.setTextColor(MethodsForVersion.getMarrone());
            CtrCartaOk.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            CtrFidelity.setBackgroundTintList(MethodsForVersion.getMarrone());
            CodiceTessera.setTextColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
            arrowFidelity.setImageDrawable(Engine.getContext().getDrawable(R.drawable.fidelity_tavolamica_freccia_arancio));
            arrowBorsellino.setImageDrawable(Engine.getContext().getDrawable(R.drawable.fidelity_tavolamica_freccia_moro));
        }else{
            iconaBorsellino.setImageDrawable((Engine.getContext().getDrawable(R.mipmap.icon_borsellino)));
            iconaFidelity.setImageDrawable((Engine.getContext().getDrawable(R.drawable.icona_programma_fidelity)));
            CtrCartaOk.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
            iconaBorsellino.setImageTintList(MethodsForVersion.getColore2Dinamically());
            CodiceTessera.setTextColor(MethodsForVersion.getColore2());
            arrowBorsellino.setImageDrawable(Engine.getContext().getDrawable(R.drawable.freccia));
            arrowFidelity.setImageDrawable(Engine.getContext().getDrawable(R.drawable.freccia));
        }

        // Runs after the build branch, so on CartaOk builds this blue overrides any balance text
        // colour set above.
        if(MethodsForVersion.isCartaOk()) {
            ImportoDisponibile.setTextColor(getResources().getColor(R.color.cartaok_blu));
        }
        // The first else pairs with the inner card check and the second with the location check.
        // The disabled overlay is hidden only when the location offers fidelity and the card
        // exists with fidelity activated. Points are filled in only in that case.
        if(Costanti.LocaleSelezionato.isFidelityCardAvailability())
          if(Costanti.card != null && Costanti.card.isFidelityActived()) {
            // A point count of exactly 1 picks the singular label, and any other value, including
            // 0, picks the plural.
            importoPuntoFidelity.setText(Costanti.card.getPoints()+" "+((Costanti.card.getPoints() == 1) ? " "+getString(R.string.punto) : " "+getString(R.string.punti)));
            ctrFidelityDisabled.setVisibility(View.GONE);
           }else{
              ctrFidelityDisabled.setVisibility(View.VISIBLE);
          }
        else{
            ctrFidelityDisabled.setVisibility(View.VISIBLE);
        }

    }

}
