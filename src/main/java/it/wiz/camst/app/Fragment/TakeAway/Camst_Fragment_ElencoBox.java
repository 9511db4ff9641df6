/*
 * Lists the lunch boxes offered for the pickup date in Costanti.BoxTakeAway, under a header image,
 * the date and the store's name and address. When there are no boxes it shows an empty-state label
 * instead. A badge on the cart icon shows how many boxes are in Costanti.CartLunchBox. Tapping the
 * icon opens Camst_Fragment_Carrello when the cart has items and shows a toast otherwise.
 */
package it.wiz.camst.app.Fragment.TakeAway;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Adapter.Recycle_LaunchBox_Adapter;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import ru.nikartm.support.ImageBadgeView;

public class Camst_Fragment_ElencoBox extends Fragment {


    View view;
    TextView label_locale,Data,Vuoto;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter RecycleAdapter;
    ImageView img_header;
    ImageBadgeView Carrello;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = Engine.getLayoutInflater().inflate(R.layout.layout_elenco_box, null);
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("","TakeAway");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), getClass().getSimpleName(),getClass().getSimpleName());
        ((Camst_Activity_Main) getActivity()).SetTextTitle(getResources().getString(R.string.takeaway).toUpperCase());

        recyclerView = view.findViewById(R.id.recycle_box);
        Data = view.findViewById(R.id.label_data);
        Vuoto = view.findViewById(R.id.textView41);
        label_locale = view.findViewById(R.id.label_locale);
        img_header = view.findViewById(R.id.imageView27);
        Carrello = view.findViewById(R.id.carrello);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // An empty second image in the take-away parameters switches to a default header address
        // built from Costanti.ProjectCode; otherwise the configured image is loaded.
        if (Costanti.DatiParametrici.getParam_TakeAway().getImage_2().equals(""))
            MethodsPicasso.LoadImageWithPicassoNot("https://app.vendor.example/menu/takeaway/head-"+Costanti.ProjectCode+".png", img_header);
        else
            MethodsPicasso.LoadImageWithPicassoNot(Costanti.DatiParametrici.getParam_TakeAway().getImage_2(), img_header);

        Data.setText(MethodsDate.ConvertiGiornoSelezionato(Costanti.BoxTakeAway.getDataBox()));
        label_locale.setText(this.NominativoLocale());

        // A null or empty box list shows the empty label and hides the list, so the adapter is
        // only built when there is at least one box.
        if (Costanti.BoxTakeAway.getElencoBox()!= null && !Costanti.BoxTakeAway.getElencoBox().isEmpty()) {
            // The fragment itself is passed to the adapter along with the list.
            RecycleAdapter = new Recycle_LaunchBox_Adapter(Costanti.BoxTakeAway.getElencoBox(), getActivity(), getFragmentManager(), this);
            recyclerView.setAdapter(RecycleAdapter);
            Vuoto.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            Vuoto.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        if (MethodsForVersion.isTavolamica()) {
            Data.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            Data.setTextColor(getResources().getColor(R.color.clr_white));
        }

        Carrello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart screen only opens with at least one box, which keeps it from starting
                // on an empty cart.
                if (Costanti.CartLunchBox != null && !Costanti.CartLunchBox.isEmpty()) {
                    Camst_Fragment_Carrello NewFragment = new Camst_Fragment_Carrello();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The cart screen replaces this one in the main content frame and is added to
                    // the back stack, so back returns to this list.
                    transaction.replace(R.id.frameContent, NewFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }else
                    Toast.makeText(Engine.getContext(),R.string.carr_vuoto,Toast.LENGTH_SHORT).show();
            }
        });

        // The badge is set here when the view is created, using the cart size at that moment.
        InitCarrelloBadge();

        return view;
    }

    public void InitCarrelloBadge(){

        // The counter is capped at 999, and its color follows the Tavolamica check, dark orange
        // for Tavolamica and orange otherwise.
        Carrello.setBadgeValue(Costanti.CartLunchBox.size()).
                setBadgeOvalAfterFirst(true).
                setBadgeTextSize(11).
                setMaxBadgeValue(999).
                setBadgeTextColor(getResources().getColor(R.color.clr_white)).
                setBadgeColor((MethodsForVersion.isTavolamica()? getResources().getColor(R.color.cl_arancio_scuro) : getResources().getColor(R.color.clr_arancio))).
                setBadgePosition(1).setBadgeTextStyle(Typeface.BOLD).
                setShowCounter(true).
                setBadgePadding(7);
    }

    public String NominativoLocale(){
        // Uses the take-away store when set, otherwise the selected store. The text is the title,
        // a line break, then address, city, state in brackets, a dash and the postcode.
        if(Costanti.LocaleTakeAway != null){
            return Costanti.LocaleTakeAway.getTitle()+"\n"+
                    Costanti.LocaleTakeAway.getAddress()+", "+
                    Costanti.LocaleTakeAway.getCity()+" ("+
                    Costanti.LocaleTakeAway.getState()+") - "+
                    Costanti.LocaleTakeAway.getPostCode();
        }else
            return Costanti.LocaleSelezionato.getTitle()+"\n"+
                    Costanti.LocaleSelezionato.getAddress()+", "+
                    Costanti.LocaleSelezionato.getCity()+" ("+
                    Costanti.LocaleSelezionato.getState()+") - "+
                    Costanti.LocaleSelezionato.getPostCode();
    }
}
