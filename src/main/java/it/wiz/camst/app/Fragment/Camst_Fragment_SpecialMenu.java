/*
 * Builds the special-menu dish list from the shared parameter data in Costanti and shows it in a
 * RecyclerView, with the venue name and date above it and an optional header image. The list is
 * flat: each group of matching dishes is preceded by a row built from only the category or
 * subcategory name. onCreateView reads the "idCampoCliccato" argument and looks up the views
 * before calling popolaArray. popolaArray fills arrayList, switches between the empty-state text
 * and the list, attaches the adapter and then calls scrollToItem when an id was passed.
 */
package it.wiz.camst.app.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Adapter.Recycle_Menu_Adapter;
import it.wiz.camst.app.Beans.CategorieMenu;
import it.wiz.camst.app.Beans.CodiciPiatti;
import it.wiz.camst.app.Beans.CodiciPiattiSottoCategoria;
import it.wiz.camst.app.Beans.ItemPiattoMenu;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

public class Camst_Fragment_SpecialMenu extends Fragment {
    Recycle_Menu_Adapter adapter;
    /**
     * Mixed list of header rows and dish rows, cleared and rebuilt on every popolaArray call and
     * handed directly to the adapter.
     */
    ArrayList<ItemPiattoMenu> arrayList = new ArrayList<>();
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    View view;
    TextView TxtDAta;
    ImageView imgSpecialMenu;
    TextView NoPlates;
    /**
     * Id of the dish to bring into view. An empty string means no scrolling is done.
     */
    String idCampoCliccato = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = Engine.getLayoutInflater().inflate(R.layout.layout_fragment_special_menu, null);
        imgSpecialMenu = view.findViewById(R.id.imageView62);
        TxtDAta = view.findViewById(R.id.txt_data);
        NoPlates = view.findViewById(R.id.textView34);
        ((Camst_Activity_Main)getActivity()).SetTextTitle(getResources().getString(R.string.menu).toUpperCase());
        ((Camst_Activity_Main)getActivity()).StartFirebaseLog("","Menu");
        ((Camst_Activity_Main)getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(),Camst_Fragment_SpecialMenu.this.getClass().getSimpleName(),Camst_Fragment_SpecialMenu.this.getClass().getSimpleName());
        // The argument must be read before popolaArray runs, because popolaArray uses
        // idCampoCliccato to decide whether to scroll.
        if (getArguments() != null) {
            idCampoCliccato = getArguments().getString("idCampoCliccato","");
        }
        else {
            idCampoCliccato = "";
        }
        recyclerView = view.findViewById(R.id.rl_menu);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // This call must come after the inflate and the findViewById calls, since popolaArray uses
        // view and NoPlates.
        popolaArray();
        // With a menu element selected, its menu date is shown. Otherwise the date is derived from
        // the activity's getData(), which must parse as an int. If no venue is selected, the date
        // text is left as in the layout.
        if (Costanti.ElementMenu != null) {
            if (Costanti.LocaleSelezionato != null) {
                TxtDAta.setText(Costanti.LocaleSelezionato.getTitle() + " - " + MethodsDate.ConvertiGiornoSelezionato(Costanti.ElementMenu.getMenu_date()));
            }
        } else {
            if (Costanti.LocaleSelezionato != null)
                TxtDAta.setText(Costanti.LocaleSelezionato.getTitle() + " - " + MethodsDate.ConvertiGiornoSelezionato(MethodsDate.getStringDataOdierna(Integer.parseInt(((Camst_Activity_Main) (getActivity())).getData()))));
        }
        // The Tavolamica build uses fixed colours. Otherwise the background comes from the
        // client's colour string, and Color.parseColor throws IllegalArgumentException if that
        // string cannot be parsed.
        if(MethodsForVersion.isTavolamica()){
            TxtDAta.setBackgroundColor(getResources().getColor(R.color.cl_arancio_scuro));
            TxtDAta.setTextColor(getResources().getColor(R.color.clr_white));
        }
        else{
            TxtDAta.setBackgroundColor(Color.parseColor(Costanti.DatiParametrici.getParam_DettaglioCliente().getColore1()));
        }


        // The image is loaded only when the URL is non-null and non-empty. Otherwise the ImageView
        // keeps whatever the layout defines.
        if(Costanti.DatiParametrici.getSpecialMenu().getImage() != null && !Costanti.DatiParametrici.getSpecialMenu().getImage().isEmpty()){
            MethodsPicasso.LoadImageWithPicasso(Costanti.DatiParametrici.getSpecialMenu().getImage(),imgSpecialMenu);
        }

        return view;
    }


    public void popolaArray() {
        arrayList.clear();

        for (CategorieMenu categorie : Costanti.DatiParametrici.getParam_MenuPiatti().getCategorie()) {
            if (categorie.getCodiciPiatti() != null)
            for (CodiciPiatti piatto : categorie.getCodiciPiatti()) {
                // Direct dish codes go through FilterMenuByTag, while subcategory dish codes below
                // go through FilterMenuByTagLine. A header row is added for each code that has
                // matches, so a category with two matching codes produces header, dishes, header,
                // dishes.
                ArrayList<ItemPiattoMenu> tempElementi = Engine.FilterMenuByTag(true,piatto);
                if(!tempElementi.isEmpty())
                {
                    arrayList.add(new ItemPiattoMenu(categorie.getName()));
                    arrayList.addAll(tempElementi);
                }

            }
            if (categorie.getCodiciSottoCategorie() != null)
            for (CodiciPiattiSottoCategoria sottocategorie : categorie.getCodiciSottoCategorie()) {
                if (sottocategorie.getCodiciPiatti() != null)
                    for (CodiciPiatti piatto : sottocategorie.getCodiciPiatti()) {
                        ArrayList<ItemPiattoMenu> tempElementi = Engine.FilterMenuByTagLine(true,piatto);
                        if(!tempElementi.isEmpty())
                        {
                            arrayList.add(new ItemPiattoMenu(sottocategorie.getName()));
                            arrayList.addAll(tempElementi);
                        }
                    }
            }

        }
        // The RecyclerView is configured again here, so popolaArray also works when called outside
        // onCreateView.
        recyclerView = view.findViewById(R.id.rl_menu);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        if(arrayList.isEmpty())
        {
            NoPlates.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            NoPlates.setVisibility(View.GONE);
        }
        if(arrayList!= null){
            // The adapter colour comes from the first category, so at least one category must
            // exist here. Otherwise get(0) throws IndexOutOfBoundsException even though the loops
            // above handled the empty list.
            adapter = new Recycle_Menu_Adapter(arrayList, getActivity(), getActivity().getSupportFragmentManager(), Costanti.DatiParametrici.getParam_MenuPiatti().getCategorie().get(0).getColore(),view);
            adapter.setSpecialMenu(true);
            recyclerView.setAdapter(adapter);
            if(!idCampoCliccato.isEmpty()){
                scrollToItem(arrayList,idCampoCliccato);
            }
        }

    }
    /**
     * Linear search for the first row whose id equals idCampo, skipping null rows and null ids.
     * Example: if the match is at index 5, the list scrolls to 5; if nothing matches, it scrolls
     * to 0.
     */
    public void scrollToItem(ArrayList<ItemPiattoMenu> lista, String idCampo) {
        int index = -1;
        for(int i=0; lista!=null && i< lista.size();i++){
            if(lista.get(i) != null && lista.get(i).getId() != null && lista.get(i).getId().equals(idCampo)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            recyclerView.scrollToPosition(index);
        } else {
            recyclerView.scrollToPosition(0); // Se l'elemento non viene trovato, scorre verso l'inizio della lista
        }
    }



}
