/*
 * Result screen shown after a card refill, reading the "id" and "url" arguments. It colors its
 * text and buttons per flavor and hides the receipt button when the url is empty. The refill
 * button gets a token, re-reads the card through cardReadOK, and then replaces the content with a
 * new main card screen. The receipt button opens the receipt url in the in-app web page fragment.
 */
package it.wiz.camst.app.Fragment.CartaOk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_PagineWeb;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

public class Camst_Fragment_CartaOk_EsitoRicarica extends Fragment
{

    View view ;
    String id, url ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = Engine.getLayoutInflater().inflate(R.layout.layout_esito_ricarica, null);

        // Any failure while reading the arguments is only printed, leaving id and url as they
        // were.
        try {
            id = getArguments().getString("id") ;
            url = getArguments().getString("url") ;

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tvRisultato = view.findViewById(R.id.textView83) ;
        TextView btRicarica = view.findViewById(R.id.textView85) ;
        TextView btRicevuta = view.findViewById(R.id.textView97) ;

        if(MethodsForVersion.isTavolamica())
        {
            tvRisultato.setTextColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
            btRicarica.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            btRicevuta.setBackgroundTintList(MethodsForVersion.getArancioScuro());
        }
        else
        {
            tvRisultato.setTextColor(MethodsForVersion.getColore2());
            btRicarica.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
            btRicevuta.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
        }


        // An empty url means there is no receipt to open, so its button is removed from the
        // layout.
        if(url.isEmpty()) btRicevuta.setVisibility(View.GONE);

        btRicarica.setOnClickListener(v ->
        {
            // If the token request fails, onError does nothing and the screen stays as it is.
            MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {

                @Override
                public void onSuccess(String result) {

                    // The ids are turned into strings by concatenation before the card read.
                    cardReadOK("" + Costanti.UtenteLoggato.getIdForCartaOk(), "" + Costanti.UtenteLoggato.getClient_codeForCartaOk(), result);
                }

                @Override
                public void onError(String result) {}
            });
        });

        btRicevuta.setOnClickListener(v ->
        {
            Fragment frag = new Camst_Fragment_PagineWeb();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Bundle bundle = new Bundle();
            // The web fragment reads the address under the key "UrlWeb" and the title under
            // "titolo".
            bundle.putString("UrlWeb", url) ;
            bundle.putString("titolo", "Ricevuta fiscale ricarica");
            frag.setArguments(bundle);
            ft.replace(R.id.frameContent, frag);
            ft.addToBackStack(null);
            ft.commit();
        }) ;

        return view ;
    }

    public void cardReadOK(String cliendId, String serviceId, String token)
    {
        MethodManager.cardReadOK(cliendId, serviceId, token, new BaseActivity.VolleyCallback() {

            @Override
            public void onSuccess(String result) {

                // Each outcome of the card read is also logged to the server with its level.
                new CallManager.SendLogToServer("cardReadOK andato a buon fine", "info").execute() ;
                // On success the main card screen opens only if a card is now loaded; otherwise
                // this screen stays and only the spinner is hidden.
                if(Costanti.card != null)
                {
                    Fragment fragmentCamstCartaOK = new Camst_Fragment_CartaOk();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frameContent, fragmentCamstCartaOK);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }

            @Override
            public void onError(String result) {
                new CallManager.SendLogToServer("cardReadOK andato in errore", "error").execute() ;

                // On failure the main card screen opens anyway, and its Start shows the
                // placeholder when no card is loaded.
                Fragment fragmentCamstCartaOK = new Camst_Fragment_CartaOk();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frameContent, fragmentCamstCartaOK);
                ft.addToBackStack(null);
                ft.commit();

                ((Camst_Activity_Main) getActivity()).hideSpinner();
            }
        });
    }

}
