/*
 * Builds the card top-up screen. onCreateView sets the title and analytics screen, binds the
 * views, stores a new session id in the shared Costanti.SessionID, and calls initLayout to decide
 * which payment tiles appear and how they are coloured. It then wires each tile to a payment path.
 * The credit-card, Satispay and PayPal tiles open AlertImporto, which asks for an amount and hands
 * it to Camst_Fragment_CartaOk_Method.CreazionePagamento as a "recharge". The day tile starts a
 * ticket transaction with a fixed amount, and the cashier tile calls doRicaricaInCassa. Everything
 * reads the card held in Costanti.card.
 */
package it.wiz.camst.app.Fragment.CartaOk;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

public class Camst_Fragment_CartaOk_Ricarica extends Fragment {

    View view;
    TextView NumeroTessera;
    RelativeLayout bgImporto;
    TextView btRicDay,btRicCartaCredito,btRicCassa, btPayPal,btSatispay;
    ConstraintLayout ctrCC,ctrDay,ctrSatispay,ctrPayPal,ctrCassa;
    ImageView imgCC,imgSatispay,imgDay, imgPayPal,imgCassa;
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout parameters from the container are
        // not applied to the root view.
        view = inflater.inflate(R.layout.layout_fragment_ricarica_cartaok, null);
        ((Camst_Activity_Main) getActivity()).SetTextTitle(getResources().getString(R.string.titolo_cartaok));
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("","cartaOk_ricarica");

        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        NumeroTessera = view.findViewById(R.id.textView74);
        bgImporto = view.findViewById(R.id.relativeLayout6);
        btRicDay = view.findViewById(R.id.textView81);
        btRicCartaCredito = view.findViewById(R.id.textView82);
        btRicCassa = view.findViewById(R.id.textView95);
        btPayPal = view.findViewById(R.id.bt_paypal);
        btSatispay = view.findViewById(R.id.bt_satispay);
        ctrCC = view.findViewById(R.id.constraintLayout6);
        ctrDay = view.findViewById(R.id.constraintLayout7);
        ctrSatispay = view.findViewById(R.id.constraintLayout8);
        ctrPayPal = view.findViewById(R.id.constraintLayout9);
        ctrCassa = view.findViewById(R.id.constraintLayout);
        imgCC = view.findViewById(R.id.imageView56);
        imgSatispay = view.findViewById(R.id.imageView57);
        imgDay = view.findViewById(R.id.imageView59);
        imgPayPal = view.findViewById(R.id.imageView58);
        imgCassa = view.findViewById(R.id.imageView60);
        ((Camst_Activity_Main) getActivity()).addBrithness(2);
        // A fresh session id is created every time the view is built, and before any tile can be
        // tapped. The payment calls started from this screen therefore find a new value in the
        // shared static field.
        Costanti.SessionID = MethodsForVersion.createSessionId();
        // Must run after every findViewById above, because initLayout reads all the tile, image
        // and text fields.
        initLayout();

        // Expects Costanti.card to be loaded before this screen opens, since its card code is read
        // without a check.
        NumeroTessera.setText(Costanti.card.getCodiceTessera());

        // The empty method name only affects the log line sent after a confirmed amount, which
        // then ends with "tramite " and no method.
        ctrCC.setOnClickListener((view) -> {
            AlertImporto(getActivity(), "", getResources().getString(R.string.title_popup_importodaricaricare));
        });

        ctrDay.setOnClickListener((view) -> {
            // No amount dialog here: the day transaction always starts with the fixed string
            // "100.00".
            Camst_Fragment_CartaOk_Method.beginTransactionTicketDay((Camst_Activity_Main) getActivity(), "100.00");
        });
        ctrCassa.setOnClickListener((view) -> {
            Camst_Fragment_CartaOk_Method.doRicaricaInCassa((Camst_Activity_Main) getActivity());
        });

        ctrSatispay.setOnClickListener((view) -> {
            AlertImporto(getActivity(), "SATISPAY", "Ricarica con Satispay");
        });
        ctrPayPal.setOnClickListener((view) -> {
            AlertImporto(getActivity(), "PAYPAL", "Ricarica con PayPal");
        });
        // Runs once per view creation, after all listeners are set.
        Camst_Fragment_CartaOk_Method.checkPromozioniLocale((Camst_Activity_Main) getActivity());
        return view;
    }

    /**
     * Shows a numeric-decimal input dialog prefilled with "€ " and using "0.00€" as hint. Empty
     * input is not allowed. metodoPgamento is used only in the log text and does not change the
     * payment call, which is always a "recharge".
     */
    public void AlertImporto(final Activity activity, String metodoPgamento, String title){
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(R.string.importo_da_ricaricare)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .contentColor(activity.getResources().getColor(R.color.clr_black))
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .input("0.00€", "€ ", false, (dialog, input) ->{
                    // If the user leaves only the prefill, the trimmed text is "€" and nothing is
                    // sent. For "€ 12.50", trim keeps "€ 12.50", and removing "€" afterwards gives
                    // " 12.50" as the amount string passed on.
                    if(!input.toString().trim().equals("€")){
                        Camst_Fragment_CartaOk_Method.CreazionePagamento((Camst_Activity_Main) getActivity(), input.toString().trim().replace("€", ""), "recharge");
                        // The log message uses the raw input, including the euro sign, and is sent
                        // only after CreazionePagamento has been called.
                        new CallManager.SendLogToServer("Avviato Recharge di "+input.toString() +" tramite "+metodoPgamento, "info").execute();
                    }

                })
                .positiveText(R.string.conferma)
                .negativeText(R.string.bt_annulla)
                .positiveColor(MethodsForVersion.getColorForPositiveButton(getActivity()))
                .negativeColor(activity.getResources().getColor(R.color.clr_black))
                .show();
    }

    /**
     * Hides PayPal, Satispay and day first. Each later check only turns tiles visible, so the
     * build flags combine as a union: a tile shows if any flag that enables it is true. The
     * credit-card and cashier tiles keep whatever visibility the layout gives them.
     */
    public  void initLayout(){

        ctrPayPal.setVisibility(View.GONE);
        ctrSatispay.setVisibility(View.GONE);
        ctrDay.setVisibility(View.GONE);

        // Test builds add PayPal and Satispay, but not the day tile.
        if(MethodsForVersion.isTestCamst()){
            ctrPayPal.setVisibility(View.VISIBLE);
            ctrSatispay.setVisibility(View.VISIBLE);
        }



        // CanteenBox or CartaOk builds show all three optional tiles.
        if(MethodsForVersion.isCanteenBox() || MethodsForVersion.isCartaOk()){
            ctrPayPal.setVisibility(View.VISIBLE);
            ctrSatispay.setVisibility(View.VISIBLE);
            ctrDay.setVisibility(View.VISIBLE);
        }

       // Tavolamica recolours the card number, the amount band and every tile with dark orange
       // backgrounds and brown icons, and also shows all three optional tiles.
       if(MethodsForVersion.isTavolamica()){
            NumeroTessera.setTextColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
            bgImporto.setBackgroundColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
            ctrDay.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            ctrPayPal.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            ctrSatispay.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            ctrCassa.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            ctrCC.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            imgCC.setImageTintList(MethodsForVersion.getMarrone());
            imgSatispay.setImageTintList(MethodsForVersion.getMarrone());
            imgDay.setImageTintList(MethodsForVersion.getMarrone());
            imgPayPal.setImageTintList(MethodsForVersion.getMarrone());
            imgCassa.setImageTintList(MethodsForVersion.getMarrone());
           ctrDay.setVisibility(View.VISIBLE);
           ctrPayPal.setVisibility(View.VISIBLE);
           ctrSatispay.setVisibility(View.VISIBLE);
        }else{
           // Every other build uses the secondary colour for text, background, tile tints and icon
           // tints alike.
           NumeroTessera.setTextColor(MethodsForVersion.getColore2());
           bgImporto.setBackgroundColor(MethodsForVersion.getColore2());
           NumeroTessera.setTextColor(MethodsForVersion.getColore2());
           bgImporto.setBackgroundColor(MethodsForVersion.getColore2());
           ctrDay.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
           ctrPayPal.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
           ctrSatispay.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
           ctrCassa.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
           ctrCC.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
           imgCC.setImageTintList(MethodsForVersion.getColore2Dinamically());
           imgSatispay.setImageTintList(MethodsForVersion.getColore2Dinamically());
           imgDay.setImageTintList(MethodsForVersion.getColore2Dinamically());
           imgPayPal.setImageTintList(MethodsForVersion.getColore2Dinamically());
           imgCassa.setImageTintList(MethodsForVersion.getColore2Dinamically());
       }
        // Siaf adds PayPal after the colour step, whatever the earlier checks decided.
        if(MethodsForVersion.isSiaf()){
            ctrPayPal.setVisibility(View.VISIBLE);
        }
    }





}
