/*
 * Company information page. It sets the activity title (an explicit title for the Tavolamica
 * build, empty otherwise), logs the screen to Firebase, loads the client's positive logo and
 * renders the company text from the shared parameter data as HTML. It reads
 * Costanti.DatiParametrici directly, so that data must already be loaded when the fragment is
 * created.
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
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

public class Camst_Fragment_Company extends Fragment {


    View view;
    ImageView img_Promo;
    TextView Titolo;
    TextView Sottotitolo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without a parent, and the inflater passed to this method is not
        // used.
        view = Engine.getLayoutInflater().inflate(R.layout.layout_fragment_promo, null);
        //imposta il tittolo della activity
        if (MethodsForVersion.isTavolamica())
            ((Camst_Activity_Main) getActivity()).SetTextTitle("TAVOLAMICA IN BREVE");
        else
            ((Camst_Activity_Main) getActivity()).SetTextTitle("");
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "esitoPagamento");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(this.getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        img_Promo = (ImageView) view.findViewById(R.id.img_promo);
        Titolo=(TextView) view.findViewById(R.id.titolo_promo) ;
        Sottotitolo=(TextView) view.findViewById(R.id.sottotitolo);

        // The logo URL comes from the client-detail parameters and is loaded without cropping.
        MethodsPicasso.LoadImageWithPicassoNotCrop(Costanti.DatiParametrici.getParam_DettaglioCliente().getPositiveLogo(), img_Promo);


        // The title view is cleared, so only the logo and the company text show.
        Titolo.setText("");
        // Every "|" in the text becomes an HTML line break before rendering, so "Chi siamo|Dove
        // siamo" shows as two lines.
        Sottotitolo.setText(Html.fromHtml(Costanti.DatiParametrici.getParam_PaginaCompany().getTextCompany().replace("|", "<br/>")));
        return view;
    }


}
