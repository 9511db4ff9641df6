/*
 * Shows a single promo page whose image URL and HTML text both come from the shared parametric
 * data in Costanti.DatiParametrici. It logs the screen to Firebase Analytics and sets the host
 * title, so the host must be Camst_Activity_Main. DatiParametrici and its promo-page entry must
 * already be loaded before this view is created.
 */
package it.wiz.camst.app.Fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

public class Camst_Fragment_Promo extends Fragment
{

    View view;
    ImageView img_Promo;
    TextView Titolo, Sottotitolo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the shared Engine inflater with no parent, so the inflater and container arguments
        // are not used.
        view = Engine.getLayoutInflater().inflate(R.layout.layout_fragment_promo, null);


        // SETTING PER FIREBASE LOG
        ((Camst_Activity_Main)getActivity()).StartFirebaseLog("", "Promo");
        // SETTING PER FIREBASE LOG
        ((Camst_Activity_Main)getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        // SETTING DEL TITOLO
        ((Camst_Activity_Main) getActivity()).SetTextTitle(getResources().getString(R.string.promo).toUpperCase());

        img_Promo = view.findViewById(R.id.img_promo);
        Titolo = view.findViewById(R.id.titolo_promo);
        Sottotitolo = view.findViewById(R.id.sottotitolo);

        // SETTING ATTACCO L'IMMAGINE DI PROMO
        MethodsPicasso.LoadImageWithPicassoNotCrop(Costanti.DatiParametrici.getParam_PaginaPromo().getUrl_Immagine(),img_Promo);
        // The heading stays blank; all promo wording goes through the subtitle.
        Titolo.setText("");
        // Html.fromHtml turns the markup in the promo text into styled text instead of showing the
        // raw tags.
        Sottotitolo.setText(Html.fromHtml(Costanti.DatiParametrici.getParam_PaginaPromo().getTestoPromo()));

        return view;
    }
}
