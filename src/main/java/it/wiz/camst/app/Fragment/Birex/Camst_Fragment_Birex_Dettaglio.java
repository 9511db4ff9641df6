/*
 * Shows a detail screen inside the main activity, sets the toolbar title and logs the screen for
 * analytics, and makes one text view act as a link. Tapping it opens the in-app web page fragment
 * in the shared content frame, using the view's own text as the address.
 */
package it.wiz.camst.app.Fragment.Birex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_PagineWeb;
import it.wiz.camst.utils.Engine;

public class Camst_Fragment_Birex_Dettaglio extends Fragment {

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = Engine.getLayoutInflater().inflate(R.layout.birex_dettaglio, null);

        ((Camst_Activity_Main) getActivity()).SetTextTitle("SMART COMMUNITY");
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Birex profilo");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), getClass().getSimpleName() , getClass().getSimpleName());


        // The label's displayed text doubles as the URL, so changing that string in the layout
        // changes where the link goes.
        TextView pagedetail =  ((TextView) view.findViewById(R.id.textView114));

        pagedetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment frag;
                frag = new Camst_Fragment_PagineWeb();

                FragmentTransaction ft;
                ft = getFragmentManager().beginTransaction();

                Bundle args = new Bundle();
                args.putString("UrlWeb",pagedetail.getText().toString());
                args.putString("Titolo","");

                frag.setArguments(args);


                // Replacing the content frame and putting the transaction on the back stack lets
                // Back return to this screen.
                ft.replace(R.id.frameContent, frag);
                ft.addToBackStack(null);
                ft.commit();

            }
        });

        return view;
    }

}
