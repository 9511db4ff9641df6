/*
 * Renders the order history held in Costanti.structListOrders. It builds two sections inside
 * ln_dati: orders with status "1" under the ordini_confermati header, and orders with status "0"
 * under the ordini_eliminati header. An order is listed only when
 * MethodsDate.checkIfDataRitiroScaduta returns false for its pickup date, and a header is added
 * only if checkPresenzaOrdini finds at least one such order. Each row shows the price, the order
 * code in bold and the creation and pickup dates, and a tap opens the detail fragment with that
 * order's index. A null list shows the empty label instead.
 */
package it.wiz.camst.app.Fragment.TakeAway;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.ItemPersonalOrders;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

public class Camst_Fragment_StoricoOrdine extends Fragment {

    View view;
    TextView Prezzo, codice, data, txtheader, labelVuoto;
    LinearLayout ln_dati;
    ImageView header;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = Engine.getLayoutInflater().inflate(R.layout.layout_storico, null);
        txtheader = view.findViewById(R.id.textView65);
        labelVuoto = view.findViewById(R.id.textView44);
        ln_dati = view.findViewById(R.id.ln_dati);

        ((Camst_Activity_Main) getActivity()).SetTextTitle("TAKE_AWAY");

        if (MethodsForVersion.isTavolamica()) {
            txtheader.setBackgroundTintList(MethodsForVersion.getMarrone());
            txtheader.setTextColor(getResources().getColor(R.color.clr_white));
        }

        // A non-null but empty list hides the empty label and adds no headers or rows; orders with
        // any other status are never listed.
        if (Costanti.structListOrders != null) {
            labelVuoto.setVisibility(View.GONE);
            Engine.getLayoutInflater();
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            // Inflated against ln_dati for layout params but not attached, so the header is added
            // only when its section has rows.
            View vv = layoutInflater.inflate(R.layout.item_orari, ln_dati, false);

            TextView txtLabel = vv.findViewById(R.id.textView12);
            txtLabel.setText(R.string.ordini_confermati);

            if (MethodsForVersion.isTavolamica()) {
                txtLabel.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            } else {

                txtLabel.setTextColor(getResources().getColor(R.color.clr_arancio));
            }

            // Added before the loop so the header sits above its rows.
            if (checkPresenzaOrdini("1"))
                ln_dati.addView(vv);


            for (int i = 0; i < Costanti.structListOrders.size(); i++) {
                // getStatus() must be non-null, since equals is called on it.
                if (Costanti.structListOrders.get(i).getStatus().equals("1")) {
                    // Uses the same test as checkPresenzaOrdini, so a header never appears without
                    // at least one row below it.
                    if (!MethodsDate.checkIfDataRitiroScaduta(Costanti.structListOrders.get(i).getDate())) {
                        final ItemPersonalOrders ipOrder = Costanti.structListOrders.get(i);
                        // This is the index into the full sorted list, not the row number; if
                        // index 0 has status "0", the first confirmed row passes position 1.
                        final int position = i;
                        View vvDati = layoutInflater.inflate(R.layout.item_ordine_take_away, ln_dati, false);
                        // These fields are rebound for every row, so after the loops they point at
                        // the last row's views.
                        Prezzo = vvDati.findViewById(R.id.textView45);
                        codice = vvDati.findViewById(R.id.textView55);
                        data = vvDati.findViewById(R.id.textView59);

                        Prezzo.setText(ipOrder.getTotalPrice());

                        if (MethodsForVersion.isTavolamica()) {
                            Prezzo.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
                        }
                        codice.setText(getResources().getString(R.string.ordine) + " " + ipOrder.getOrderCode());
                        // Replaces the text just set with a spanned copy that is bold from
                        // character 7 to the end; the offset is fixed, so only a 6-character label
                        // plus the space makes exactly the code bold.
                        setBoldText(codice, getString(R.string.ordine) + " " + ipOrder.getOrderCode(), 7, (getResources().getString(R.string.ordine) + " " + ipOrder.getOrderCode()).length());
                        // Every "-" in the converted creation and pickup dates becomes "/".
                        data.setText(getResources().getString(R.string.del) + " " + MethodsDate.ConvertiDataOrdini(ipOrder.getCreationDate()).replace("-", "/") + " " + getResources().getString(R.string.ritiro) + " " + MethodsDate.ConvertiDataOrdini(ipOrder.getDate()).replace("-", "/"));

                        vvDati.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The detail fragment receives the index into
                                // Costanti.structListOrders and reads the order from there.
                                Fragment fr = new Camst_Fragment_DettaglioStroricoOrdine();
                                FragmentManager fm = getFragmentManager();

                                Bundle args = new Bundle();
                                args.putInt("position", position);
                                fr.setArguments(args);
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.replace(R.id.frameContent, fr);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                        });

                        ln_dati.addView(vvDati);
                    }
                }
            }

            // The deleted-orders section repeats the confirmed section's steps with status "0".
            View vv_eliminati = layoutInflater.inflate(R.layout.item_orari, ln_dati, false);
            TextView txtLabelEliminati = vv_eliminati.findViewById(R.id.textView12);
            txtLabelEliminati.setText(getResources().getString(R.string.ordini_eliminati));
            if (MethodsForVersion.isTavolamica()) {
                txtLabelEliminati.setTextColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
            } else {

                txtLabelEliminati.setTextColor(getResources().getColor(R.color.clr_arancio));
            }
            if (checkPresenzaOrdini("0"))
                ln_dati.addView(vv_eliminati);

            for (int i = 0; i < Costanti.structListOrders.size(); i++) {
                if (Costanti.structListOrders.get(i).getStatus().equals("0"))
                    if (!MethodsDate.checkIfDataRitiroScaduta(Costanti.structListOrders.get(i).getDate())) {
                        final ItemPersonalOrders ipOrder = Costanti.structListOrders.get(i);
                        final int position = i;
                        View vvEliminato = layoutInflater.inflate(R.layout.item_ordine_take_away, ln_dati, false);
                        Prezzo = vvEliminato.findViewById(R.id.textView45);
                        codice = vvEliminato.findViewById(R.id.textView55);
                        data = vvEliminato.findViewById(R.id.textView59);

                        Prezzo.setText(ipOrder.getTotalPrice());
                        if (MethodsForVersion.isTavolamica()) {
                            Prezzo.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
                        }
                        codice.setText(getResources().getString(R.string.ordine) + " " + ipOrder.getOrderCode());
                        setBoldText(codice, getResources().getString(R.string.ordine) + " " + ipOrder.getOrderCode(), 7, (getResources().getString(R.string.ordine) + " " + ipOrder.getOrderCode()).length());
                        data.setText(getResources().getString(R.string.del) + " " + MethodsDate.ConvertiDataOrdini(ipOrder.getCreationDate()).replace("-", "/") + " " + getResources().getString(R.string.ritiro) + " " + MethodsDate.ConvertiDataOrdini(ipOrder.getDate()).replace("-", "/"));

                        vvEliminato.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Fragment fr = new Camst_Fragment_DettaglioStroricoOrdine();
                                FragmentManager fm = getFragmentManager();

                                Bundle args = new Bundle();
                                args.putInt("position", position);
                                fr.setArguments(args);
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.replace(R.id.frameContent, fr);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                        });
                        ln_dati.addView(vvEliminato);
                    }
            }
        } else {
            labelVuoto.setVisibility(View.VISIBLE);
            // Hides the whole container, so only the empty label is shown.
            ln_dati.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Returns true at the first order with the given status whose pickup date is not flagged;
     * structListOrders must be non-null, which holds for the calls above.
     */
    public boolean checkPresenzaOrdini(String status) {
        for (int i = 0; i < Costanti.structListOrders.size(); i++) {
            if (Costanti.structListOrders.get(i).getStatus().equals(status))
                if (!MethodsDate.checkIfDataRitiroScaduta(Costanti.structListOrders.get(i).getDate()))
                    return true;
        }
        return false;
    }

    public void setBoldText(TextView txt, String source, int start, int end) {
        SpannableString spannableString = new SpannableString(source);
        StyleSpan bStyle = new StyleSpan(Typeface.BOLD);
        // start and end must fall within source, or setSpan throws; SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge from being bolded.
        spannableString.setSpan(bStyle, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txt.setText(spannableString);
    }
}
