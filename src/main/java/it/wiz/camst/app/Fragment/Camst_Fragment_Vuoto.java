/*
 * Shows the take-away screen for when there is no booking. It picks a message from the take-away
 * hour slots, the requested date and the current time, and shows the date, venue name and address,
 * and a header image. It expects a "data" argument; that value may be null and decides which date
 * is shown. CompareDate builds the time-dependent message for today, and NominativoLocale builds
 * the venue label.
 */
package it.wiz.camst.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Camst_Fragment_Vuoto extends Fragment {
    View view;
    TextView Data;
    TextView Vuoto;
    ImageView img_header;
    RelativeLayout relativeLayout3;
    TextView label_locale;
    View view4;
    View view5;
    String dataRichiesta="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = Engine.getLayoutInflater().inflate(R.layout.layout_esito_noprenotazione, null);
        ((Camst_Activity_Main)getActivity()).StartFirebaseLog("","TakeAway");
        ((Camst_Activity_Main)getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(),this.getClass().getSimpleName(),this.getClass().getSimpleName());
        ((Camst_Activity_Main)getActivity()).SetTextTitle("TAKE AWAY");

                // getArguments() is used without a null check, so the fragment must be created
                // with arguments. A missing "data" key gives null.
                dataRichiesta = getArguments().getString("data",null);

                Data = view.findViewById(R.id.label_data2);
                Vuoto = view.findViewById(R.id.textView67);
                label_locale = view.findViewById(R.id.label_locale2);
                img_header = view.findViewById(R.id.imageView35);
                view4 = view.findViewById(R.id.view4);
                view5 = view.findViewById(R.id.view5);
                Data.setVisibility(View.VISIBLE);
                // No hour slots gives the generic no-booking text. Otherwise, if the requested
                // date is today, the text comes from CompareDate; for any other date, the
                // slot-without-dishes text is used.
                if(Costanti.structListHoursTakeAway.isEmpty())
                    Vuoto.setText(getResources().getString(R.string.no_prenotazione));
                else{
                    if(MethodsDate.getStringDataOdierna(0).equals(MethodsDate.ConvertiDataReverse(dataRichiesta) )) {
                        // CompareDate returns null when no take-away hours are found, and TextView
                        // shows null as empty text.
                        Vuoto.setText(CompareDate());
                    }
                    else{
                            Vuoto.setText(getResources().getString(R.string.no_prenotazione_fascia_oraria_nopiatti));
                    }
                    // This hides the date only if dataRichiesta is null. A non-null date makes it
                    // visible again just below.
                    if(Costanti.BoxTakeAway != null && !Costanti.BoxTakeAway.getElencoBox().isEmpty()) Data.setVisibility(View.INVISIBLE);
                }
                // The requested date is converted to reverse form, then to a date and then to a
                // display day. Without a date, today is shown.
                if(dataRichiesta != null)
                {
                    Data.setVisibility(View.VISIBLE);
                    Data.setText(MethodsDate.ConvertiGiornoSelezionatoReverse(MethodsDate.ConvertiData(MethodsDate.ConvertiDataReverse(dataRichiesta))));
                }

                else
                    Data.setText(MethodsDate.ConvertiGiornoSelezionato(MethodsDate.getStringDataOdierna(0)));

                if(MethodsForVersion.isTavolamica()){
                    view4.setBackgroundColor(getResources().getColor(R.color.cl_arancio_scuro));
                    view5.setBackgroundColor(getResources().getColor(R.color.cl_arancio_scuro));
                    Data.setBackgroundTintList(MethodsForVersion.getArancioScuro());
                    Data.setTextColor(getResources().getColor(R.color.clr_white));
                }
                // getImage_2() must be non-null. An empty value switches to a default URL built
                // from the project code.
                if(Costanti.DatiParametrici.getParam_TakeAway().getImage_2().equals("")){
                    MethodsPicasso.LoadImageWithPicassoNot("https://cdn.example/app/takeaway/head-"+Costanti.ProjectCode+".png",img_header);
                }
                else {
                    MethodsPicasso.LoadImageWithPicassoNot(Costanti.DatiParametrici.getParam_TakeAway().getImage_2(),img_header);
                }
            label_locale.setText(NominativoLocale());

        return view;

    }

    /**
     * Prefers the take-away venue and falls back to the selected venue, one of which must be
     * non-null. Result: "Title\nAddress, City (State) - PostCode".
     */
    public String NominativoLocale(){
        String nomeLocale = "";
        if(Costanti.LocaleTakeAway != null)
            nomeLocale =Costanti.LocaleTakeAway.getTitle() + "\n"+ Costanti.LocaleTakeAway.getAddress() + ", "+ Costanti.LocaleTakeAway.getCity() + " (" +Costanti.LocaleTakeAway.getState() + ") - "+Costanti.LocaleTakeAway.getPostCode();
        else
            nomeLocale =Costanti.LocaleSelezionato.getTitle() + "\n"+ Costanti.LocaleSelezionato.getAddress() + ", "+ Costanti.LocaleSelezionato.getCity() + " (" +Costanti.LocaleSelezionato.getState() + ") - "+Costanti.LocaleSelezionato.getPostCode();
        return  nomeLocale ;
    }

    /**
     * Compares the times as "HH:mm" strings, which works because they are zero-padded 24-hour
     * values. With a 09:00-12:00 window: 11:30 gives the no-dishes text; 08:15 or exactly 09:00
     * gives the date plus "09:00 - 12:00"; 12:00 or later gives the final text with "12:00".
     */
    public String CompareDate(){
        String myTime="";
        String oraInizioPrenotazione="";
        String oraFinePrenotazione="";
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        if(MethodsDate.findOrariTakeAway()== null) return null;
         myTime = df.format(Calendar.getInstance().getTime());
         oraInizioPrenotazione = MethodsDate.findOrariTakeAway().getOraInizioPrenotazione();
         oraFinePrenotazione = MethodsDate.findOrariTakeAway().getOraFinePrenotazione();
        if(myTime.compareTo(oraFinePrenotazione)<0){
            if (myTime.compareTo(oraInizioPrenotazione)>0) return getResources().getString(R.string.no_prenotazione_fascia_oraria_nopiatti);
             else return String.format(getResources().getString(R.string.no_prenotazione_fascia_oraria),MethodsDate.ConvertiGiornoSelezionatoReverse(MethodsDate.ConvertiData(MethodsDate.ConvertiDataReverse(dataRichiesta))))+ " " + oraInizioPrenotazione + " - " + oraFinePrenotazione;
        }
        else return String.format(getResources().getString(R.string.no_prenotazione_fascia_orariafinale),MethodsDate.ConvertiGiornoSelezionatoReverse(MethodsDate.ConvertiData(MethodsDate.ConvertiDataReverse(dataRichiesta))))+ " " + oraFinePrenotazione;

    }

}
