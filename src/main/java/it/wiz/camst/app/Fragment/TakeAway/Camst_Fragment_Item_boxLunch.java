/*
 * Shows one box from Costanti.BoxTakeAway, chosen by the "position" argument: its title, its
 * description with "|" turned into line breaks, its price with two decimals and its composition.
 * Tapping the image appends that box to Costanti.CartLunchBox and shows a toast. The title bar
 * takes Costanti.ColoreTakeAway, and the Tavolamica flavor overrides that tint and the accent
 * colors.
 */
package it.wiz.camst.app.Fragment.TakeAway;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.ItemBoxTakeAway;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

public class Camst_Fragment_Item_boxLunch extends Fragment {

    View view;
    ImageView img;
    TextView Titolo, Descrizione, Prezzo, Composizione, txtComposizione;
    RelativeLayout rl_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = Engine.getLayoutInflater().inflate(R.layout.layout_item_box, null);

        Titolo = view.findViewById(R.id.textView50);
        img = view.findViewById(R.id.imageView30);
        Descrizione = view.findViewById(R.id.textView51);
        Prezzo = view.findViewById(R.id.textView52);
        txtComposizione = view.findViewById(R.id.textView53);
        Composizione = view.findViewById(R.id.textView54);
        rl_title = view.findViewById(R.id.rl_title);

        ColorStateList cl=new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        Color.parseColor(Costanti.ColoreTakeAway)
                }
        );
        rl_title.setBackgroundTintList(cl);

        // getArguments() must be non-null; a missing "position" reads as -1, which goes back and
        // returns the unfilled view.
        final int position = getArguments().getInt("position", -1);
        if (position == -1) {
            getActivity().onBackPressed();
            return view;
        }

        Titolo.setText(Costanti.BoxTakeAway.getElencoBox().get(position).getTitolo());
        // "|" separates description lines, so "Pasta|Insalata" shows as two lines.
        Descrizione.setText(Costanti.BoxTakeAway.getElencoBox().get(position).getDescrizione().replace("|", "\n"));
        // String.format uses the default locale, so a price of 4.5 shows as "4.50", or "4,50"
        // under an Italian locale.
        Prezzo.setText(String.format("%.2f", Costanti.BoxTakeAway.getElencoBox().get(position).getPrezzo()) );
        txtComposizione.setText(Costanti.BoxTakeAway.getElencoBox().get(position).getComposizione());

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(Engine.getContext(), getActivity().getResources().getString(R.string.add_box), Toast.LENGTH_SHORT).show();
                // Each tap appends the same box object again, so repeated taps put duplicates in
                // the cart.
                Costanti.CartLunchBox.add(Costanti.BoxTakeAway.getElencoBox().get(position));
            }
        });

        if (MethodsForVersion.isTavolamica()) {
            // Replaces the ColoreTakeAway tint set above for this flavor.
            rl_title.setBackgroundTintList(MethodsForVersion.getMarrone());
            Prezzo.setTextColor(MethodsForVersion.getArancioScuro());
            Composizione.setTextColor(MethodsForVersion.getArancioScuro());
        }

        return view;
    }
}
