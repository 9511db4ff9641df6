/*
 * Coupon detail page. The coupon is picked by its "position" index in the shared
 * Costanti.structListCoupon. The page shows the coupon's name and formatted expiry date, and loads
 * into a WebView a QR image built from the campaign code and the logged user's email. It also
 * raises the screen brightness through the host activity.
 */
package it.wiz.camst.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

//classe che gestisce la pagina del dettaglio del coupon
public class Camst_Fragment_Coupon_dettaglio extends Fragment {


    View view;
    TextView Titolo;
    TextView Scadenza;
    WebView QrCode;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = Engine.getLayoutInflater().inflate(R.layout.layout_coupon_dettaglio, null);
        Titolo=(TextView) view.findViewById(R.id.Titolo) ;
        Scadenza=(TextView) view.findViewById(R.id.textView39) ;
        QrCode=(WebView) view.findViewById(R.id.web_qrcode) ;

        ((Camst_Activity_Main) getActivity()).SetTextTitle(getResources().getString(R.string.coupon).toUpperCase());
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Coupon_Dettaglio");

        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(this.getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        // Arguments must be present and "position" must be a valid index in the shared list;
        // otherwise this page throws.
        int cont=getArguments().getInt("position");
        //facciamo il set del dettaglio del coupon
        Titolo.setText(Costanti.structListCoupon.get(cont).getName());
        // Only the end-of-validity date is shown, converted by MethodsDate.
        Scadenza.setText(MethodsDate.ConvertiGiornoSelezionato(Costanti.structListCoupon.get(cont).getDataValiditaA()));
        // The campaign code and the email are appended as raw path segments, code first and email
        // second, without URL encoding.
        QrCode.loadUrl("https://qrcode.ristorazione.example/qrcode/"+Costanti.structListCoupon.get(cont).getCampaignCode()+"/"+Costanti.UtenteLoggato.getEmail());

        ((Camst_Activity_Main) getActivity()).addBrithness(1);

        return view;
    }


}
