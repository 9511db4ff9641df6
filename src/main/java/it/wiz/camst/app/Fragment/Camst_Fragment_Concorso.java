/*
 * Contest or survey entry page. It sets an upper-case title, logs the screen to Firebase and shows
 * the client's logo. Its start button, tinted with the dynamic second colour, hands control to the
 * main activity's takeSurvey.
 */
package it.wiz.camst.app.Fragment;

import android.os.Bundle;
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

public class Camst_Fragment_Concorso extends Fragment {


    View view;
    ImageView img;
    TextView Start;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Like the other pages, this fragment inflates its layout without a parent and casts the
        // host to Camst_Activity_Main. It can only be hosted by that activity.
        view = Engine.getLayoutInflater().inflate(R.layout.layout_concorso, null);
        //imposta il tittolo della activity
        ((Camst_Activity_Main) getActivity()).SetTextTitle(getResources().getString(R.string.title_opinione).toUpperCase());
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Concorso");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(this.getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        img = (ImageView) view.findViewById(R.id.imageView20);
        Start = (TextView) view.findViewById(R.id.textView26);
        // The tint comes from MethodsForVersion, so the button follows the build's colour scheme.
        Start.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
        MethodsPicasso.LoadImageWithPicassoNotCrop(Costanti.DatiParametrici.getParam_DettaglioCliente().getPositiveLogo(), img);

        // The click does nothing here itself; the survey flow lives entirely in the host activity.
        Start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Camst_Activity_Main) getActivity()).takeSurvey();

            }
        });

        return view;
    }


}
