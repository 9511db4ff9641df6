/*
 * Shows the details of one card movement, passed as the Serializable argument "item": date and
 * time, type, signed euro amount, company, and a list of rows. A top-up (optype 0) gets a plus
 * sign and one row with its amount and outlet. Any other optype is shown as a charge with a minus
 * sign and one row per detail entry. Amounts are read in cents and shown in euro with two
 * decimals.
 */
package it.wiz.camst.app.Fragment.CartaOk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Adapter.RecycleAdapter;
import it.wiz.camst.app.Beans.CustomDetailMovement;
import it.wiz.camst.app.Beans.ItemMovimento;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

public class Camst_Fragment_CartaOk_DettaglioMovimento extends Fragment
{

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((Camst_Activity_Main) getActivity()).SetTextTitle("DETTAGLIO");
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "cartaOk");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());

        // Inflated with a null parent; the framework attaches the returned view to the container.
        view = Engine.getLayoutInflater().inflate(R.layout.layout_cartaok_dettaglio_ricarica, null);
        TextView tvDate = view.findViewById(R.id.textView116) ;
        TextView tvRicarica = view.findViewById(R.id.textView117) ;
        TextView tvType = view.findViewById(R.id.textView118) ;
        TextView tvAmount = view.findViewById(R.id.textView119) ;
        TextView tvCompany = view.findViewById(R.id.textView120) ;
        RecyclerView recicle_details = view.findViewById(R.id.recicle_details);

        // The argument must be present under the key "item", as the caller's bundle puts it.
        ItemMovimento item = (ItemMovimento) getArguments().getSerializable("item");
        // The converted date has its dashes replaced by slashes before the time is appended.
        String dateConverted = MethodsDate.ConvertiData(item.getEntrydate() ).replace("-", "/");
        tvDate.setText(dateConverted + " " + item.getTime());

        // Only optype 0 is treated as a top-up; every other value takes the charge branch.
        if(item.getOptype() == 0)
        {
            tvType.setText("Ricarica card") ;
            tvRicarica.setText("Ricarica") ;

            // Each payment type appends its own wording; a type other than 0, 2, 3 or 4 leaves the
            // plain top-up text.
            if(item.getPaytype() == 0) tvRicarica.append(" in contanti");
            if(item.getPaytype() == 2) tvRicarica.append(" con carta di credito");
            if(item.getPaytype() == 3) tvRicarica.append(" con prepagato 0nline");
            if(item.getPaytype() == 4) tvRicarica.append(" con Ticket Restaurant");

            // The amount is in cents: 1250 becomes 12.5 and is shown as "+12.50 €", with the
            // default locale's decimal separator.
            double amountValue = Double.parseDouble("" + item.getAmount());
            double amountValueInEuro = Double.parseDouble("" + (amountValue / 100));
            tvAmount.setText("+" + String.format("%.2f", amountValueInEuro) + " €");
        }
        else
        {
            tvType.setText("Importo");
            tvRicarica.setText("Scarico con cartaOk");

            double amountValue = Double.parseDouble("" + item.getAmount());
            double amountValueInEuro = Double.parseDouble("" + (amountValue / 100));
            tvAmount.setText("-" + String.format("%.2f", amountValueInEuro) + " €") ;
        }
        tvCompany.setText(item.getCompanydescr());

        recicle_details.setLayoutManager(new LinearLayoutManager(getActivity()));
        recicle_details.setHasFixedSize(true);

        ArrayList<CustomDetailMovement> items = new ArrayList<>() ;

        if(item.getOptype() == 0)
        {
            // The first row acts as the column header, and the single data row holds the top-up
            // amount and the outlet.
            items.add(new CustomDetailMovement("Importo", "Articolo", "Q.ta")) ;
            double amountValue = Double.parseDouble("" + item.getAmount());
            double amountValueInEuro = Double.parseDouble("" + (amountValue / 100));
            items.add(new CustomDetailMovement(String.format("%.2f", amountValueInEuro) + " €", item.getOutletdescr(), "1")) ;
        }
        else
        {
            // For charges the amount column stays empty, both in the header and in every detail
            // row.
            items.add(new CustomDetailMovement("", "Articolo", "Q.ta")) ;
            for(int i = 0 ; i < item.getDetail().size() ; i++)
            {
                // Each detail's quantity is divided by 1000 before it is shown in the quantity
                // column.
                items.add(new CustomDetailMovement("", item.getDetail().get(i).getItemdescr(), (item.getDetail().get(i).getQty() / 1000) + ""));
            }
        }

        // Uses the same adapter class as the movement list, fed with CustomDetailMovement rows.
        RecyclerView.Adapter RecycleAdapter = new RecycleAdapter(items, getActivity(), getFragmentManager());
        recicle_details.setAdapter(RecycleAdapter);


        return view;
    }

}
