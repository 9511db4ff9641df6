/*
 * Shows one menu dish passed as the serializable "elemento" argument: its title, nutrition values
 * per 100 g and per average portion, an allergen grid and a text of traces. Allergens are matched
 * by comparing dish entries whose name ends with Costanti.Tag_Allergeni against the global
 * Costanti.DatiAllergeni by id, ignoring case. Traces are entries tagged with Costanti.Tag_Tracce
 * whose code is not already among the dish's allergens. The nested adapter draws each matched
 * allergen as a cell of a four-column grid, with its name and a tinted image.
 */
package it.wiz.camst.app.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.Allergeni;
import it.wiz.camst.app.Beans.ItemPiattoMenu;
import it.wiz.camst.app.Beans.ItemPiattoMenuAllergeni;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

public class Camst_Fragment_DettaglioPiatto extends Fragment {

    View view;

    ArrayList<String> ArrayFiltriSelezionati = new ArrayList<>();
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;

    TextView TitoloPiatto;
    TextView contenuti;
    RecyclerView GrigliaAllergeni;
    TextView ValProteine;
    TextView ValCarboidrati;
    TextView ValGrassi;
    TextView ValSale;
    TextView ValKcal;
    TextView ValKcalPorzione;
    TextView Tracce;
    View divider_1;
    View divider_2;
    TextView titleTraccia;
    TextView txt_kcal_porzione;
    TextView txt_carboidrati;
    TextView txt_grassi;
    TextView txt_sale;
    TextView txt_Kcal;
    TextView txt_kcal_perporz;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = Engine.getLayoutInflater().inflate(R.layout.layout_dettaglio_piatto, null);

        // The argument must be an ItemPiattoMenu; anything else fails with ClassCastException, and
        // a missing argument makes piatto null.
        ItemPiattoMenu piatto = (ItemPiattoMenu) getArguments().getSerializable("elemento");

        ((Camst_Activity_Main) getActivity()).SetTextTitle("MENU");

        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Dettaglio_Piatto");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(),
                this.getClass().getSimpleName());

        contenuti = view.findViewById(R.id.textView11);
        GrigliaAllergeni = view.findViewById(R.id.rl_allergeni);
        TitoloPiatto = view.findViewById(R.id.titolo_piatto);
        Tracce = view.findViewById(R.id.txt_tracce);
        ValProteine = view.findViewById(R.id.txt_val_proteine);
        ValCarboidrati = view.findViewById(R.id.txt_val_carboidrati);
        ValGrassi = view.findViewById(R.id.txt_val_grassi);
        ValSale = view.findViewById(R.id.txt_val_sale);
        ValKcal = view.findViewById(R.id.txt_val_Kcal);
        ValKcalPorzione = view.findViewById(R.id.txt_val_porz_media);
        divider_1 = view.findViewById(R.id.divider_);
        divider_2 = view.findViewById(R.id.divider_1);
        titleTraccia = view.findViewById(R.id.textView16);
        txt_kcal_porzione = view.findViewById(R.id.txt_kcal_porzione);
        txt_carboidrati = view.findViewById(R.id.txt_carboidrati);
        txt_grassi = view.findViewById(R.id.txt_grassi);
        txt_sale = view.findViewById(R.id.txt_sale);
        txt_Kcal = view.findViewById(R.id.txt_Kcal);
        txt_kcal_perporz = view.findViewById(R.id.txt_kcal_perporz);

        TitoloPiatto.setText(piatto.getTitle());
        // Each value is followed by its lowercased unit, e.g. "12.5" with "G" gives "12.5 g";
        // every unit getter must return non-null.
        ValProteine.setText(piatto.getProteine100gv() + " " + piatto.getProteine100gu().toLowerCase());
        // Two value/unit pairs, the second on its own line.
        ValCarboidrati.setText(piatto.getCarboidrati100gv() + " " + piatto.getCarboidrati100gu().toLowerCase() + "\n" +
                piatto.getCarboidratizu100gv() + " " + piatto.getCarboidratizu100gu().toLowerCase());
        ValGrassi.setText(piatto.getGrassi100gv() + " " + piatto.getGrassi100gu().toLowerCase() + "\n" + piatto.getGrassias100gv() + " " + piatto.getGrassias100gu().toLowerCase());
        ValSale.setText(piatto.getSale100gv() + " " + piatto.getSale100gu().toLowerCase());
        // Splitting on a literal dot keeps only the integer part without rounding: "245.80" shows
        // "245 …" and "245" stays "245".
        ValKcal.setText(piatto.getEnergiac100gv().split("\\.")[0] + " " + piatto.getEnergiac100gu().toLowerCase());
        ValKcalPorzione.setText(piatto.getEnergiaPorzioneMedia().split("\\.")[0]);

        if (getAllergeni(piatto) != null) {
            adapter = new Recycle_Elenco_Filtri_Adapter(getAllergeni(piatto), getActivity(), getFragmentManager());
            GrigliaAllergeni.setAdapter(adapter);
        }

        // The trace title, text and first divider are hidden; the trace text is still built below.
        titleTraccia.setVisibility(View.GONE);
        Tracce.setVisibility(View.GONE);
        divider_1.setVisibility(View.GONE);

        String tracce = "";

        // Each trace entry whose code is not also an allergen of the dish adds its getAtwtb value
        // plus ", ", e.g. traces "A" and "B" give "A, B, ".
        for (ItemPiattoMenuAllergeni ingr : piatto.getAllergens2()) {
            if (ingr.getAtnam().endsWith(Costanti.Tag_Tracce) && !ContainsAllergens(piatto, ingr)) {
                tracce = tracce + ingr.getAtwtb() + ", ";
            }
        }

        if (tracce.equals("")) {
            Tracce.setText("");
        } else {
            // Drops the trailing ", ", so "A, B, " becomes "A, B".
            Tracce.setText(tracce.subSequence(0, tracce.length() - 2));
        }

        // Four cells per row.
        GrigliaAllergeni.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        GrigliaAllergeni.setHasFixedSize(true);

        if (getAllergeni(piatto) != null) {
            adapter = new Recycle_Elenco_Filtri_Adapter(getAllergeni(piatto), getActivity(), getFragmentManager());
            GrigliaAllergeni.setAdapter(adapter);
        }

        // The Tavolamica build uses fixed resource colours; the other build tints the title and
        // labels with the configured second colour.
        if (MethodsForVersion.isTavolamica()) {
            contenuti.setBackgroundColor(getActivity().getResources().getColor(R.color.cl_marrone));
            contenuti.setTextColor(getActivity().getResources().getColor(R.color.cl_beige));
            TitoloPiatto.setBackgroundColor(getActivity().getResources().getColor(R.color.clr_white));
            TitoloPiatto.setTextColor(getActivity().getResources().getColor(R.color.cl_marrone));
            divider_1.setBackgroundColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
            divider_2.setBackgroundColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
        } else {
            TitoloPiatto.setBackgroundColor(MethodsForVersion.getColore2());
            txt_kcal_porzione.setTextColor(MethodsForVersion.getColore2());
            txt_carboidrati.setTextColor(MethodsForVersion.getColore2());
            txt_grassi.setTextColor(MethodsForVersion.getColore2());
            txt_sale.setTextColor(MethodsForVersion.getColore2());
            txt_Kcal.setTextColor(MethodsForVersion.getColore2());
            txt_kcal_perporz.setTextColor(MethodsForVersion.getColore2());
        }


        return view;
    }

    /**
     * The outer loop follows DatiAllergeni order, so the result keeps that order. A global
     * allergen is added once for every matching allergen-tagged dish entry, and an empty list
     * comes back when DatiAllergeni is null.
     */
    public ArrayList<Allergeni> getAllergeni(ItemPiattoMenu piatto) {
        ArrayList<Allergeni> vettAllergeniRriturno = new ArrayList<>();

        if (Costanti.DatiAllergeni != null) {
            for (Allergeni it : Costanti.DatiAllergeni) {
                for (ItemPiattoMenuAllergeni x : piatto.getAllergens2()) {
                    if (x.getAtnam().endsWith(Costanti.Tag_Allergeni) && it.getId().toLowerCase().equals(x.getAtwrt().toLowerCase())) {
                        vettAllergeniRriturno.add(it);
                    }
                }
            }
        }

        return vettAllergeniRriturno;
    }

    /**
     * True when any allergen-tagged entry of the dish has the same getAtwrt code as the given
     * entry, ignoring case.
     */
    public boolean ContainsAllergens(ItemPiattoMenu piatto, ItemPiattoMenuAllergeni All) {
        for (ItemPiattoMenuAllergeni x : piatto.getAllergens2()) {
            if (x.getAtnam().endsWith(Costanti.Tag_Allergeni) && All.getAtwrt().toLowerCase().equals(x.getAtwrt().toLowerCase())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Binds each Allergeni in arrayList to one item_filtro_allergeni cell.
     */
    class Recycle_Elenco_Filtri_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Activity act;
        ArrayList<Allergeni> arrayList;
        FragmentManager F_Manager;

        public Recycle_Elenco_Filtri_Adapter(ArrayList<Allergeni> arrayList, Activity act, FragmentManager F_Manager) {
            this.act = act;
            this.arrayList = arrayList;
            this.F_Manager = F_Manager;
        }


        // Usually involves inflating a layout from XML and returning the holder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflates against the parent without attaching, as RecyclerView attaches the row
            // itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filtro_allergeni, parent, false);
            MyViewHolder vh = new MyViewHolder(v);

            return vh;
        }

        // Involves populating data into the item through holder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            populateItemRows((MyViewHolder) holder, position);


        }

        // Returns the total count of items in the list
        @Override
        public int getItemCount() {
            // A null list shows no cells.
            return (arrayList == null) ? 0 : arrayList.size();
        }

        // Provide a direct reference to each of the views within a data item
        // Used to cache the views within the item layout for fast access
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView NomeFiltro;
            ImageView img;
            RelativeLayout Item;

            public MyViewHolder(View itemView) {
                super(itemView);

                Item = itemView.findViewById(R.id.Item);
                NomeFiltro = itemView.findViewById(R.id.textView12);
                img = itemView.findViewById(R.id.imageView5);
            }
        }


        /**
         * Sets the allergen name, loads its image through MethodsPicasso, and tints it with the
         * second colour in both builds.
         */
        private void populateItemRows(MyViewHolder viewHolder, int position) {


            Allergeni allergene = arrayList.get(position);
            viewHolder.NomeFiltro.setText(allergene.getName());
            MethodsPicasso.LoadImageWithPicasso(allergene.getImage(), viewHolder.img);
            viewHolder.img.setColorFilter(MethodsForVersion.getColore2());

        }
    }


}
