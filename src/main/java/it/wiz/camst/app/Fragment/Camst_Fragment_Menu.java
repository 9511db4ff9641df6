/*
 * Shows the dishes of one menu category at a time. A ViewPager of category headers built from
 * Costanti.DatiParametrici sits above a RecyclerView, and popolaArray rebuilds that list for the
 * page in view. onCreateView wires up the pager and indicator, fills the list for category 0, and
 * sets a caption with the selected store and, when known, the day. Scrolling the pager calls
 * popolaArray with the current page index. When the category type is "reparti", the rows are also
 * passed through Engine.FindPlatesOfDay, and the headers show white titles without the line icon.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Adapter.Recycle_Menu_Adapter;
import it.wiz.camst.app.Beans.CategorieMenu;
import it.wiz.camst.app.Beans.CodiciPiatti;
import it.wiz.camst.app.Beans.CodiciPiattiSottoCategoria;
import it.wiz.camst.app.Beans.ItemPiattoMenu;
import it.wiz.camst.app.Beans.LineeGastronomiche;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

public class Camst_Fragment_Menu extends Fragment {
    View view;
    CirclePageIndicator pageIndicator;

    ViewPager Ln_Tipologia;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Rows for the current category. Each popolaArray call clears this list in place, and the list
     * FindPlatesOfDay returns may replace it.
     */
    ArrayList<ItemPiattoMenu> arrayList = new ArrayList<>();
    TextView TxtDAta;
    TextView NoPlates;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = Engine.getLayoutInflater().inflate(R.layout.layout_fragment_menu_new, null);
        Ln_Tipologia = view.findViewById(R.id.hr_linear);
        pageIndicator = view.findViewById(R.id.indicator);
        TxtDAta = view.findViewById(R.id.txt_data);
        NoPlates = view.findViewById(R.id.textView34);
        this.view = view;

        ((Camst_Activity_Main) getActivity()).SetTextTitle( getResources().getString(R.string.menu).toUpperCase());

        ( (Camst_Activity_Main) getActivity()).StartFirebaseLog("","Menu");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(
                getActivity(),
                this.getClass().getSimpleName(),
                this.getClass().getSimpleName());

        Ln_Tipologia.setAdapter(new MyPagerAdapter());
        pageIndicator.setViewPager(Ln_Tipologia);
        pageIndicator.setFillColor(Engine.getContext().getResources().getColor(R.color.clr_white));
        pageIndicator.setPageColor(Engine.getContext().getResources().getColor(R.color.clr_grey_2));

        // Optional "data" argument, parsed later as an int for MethodsDate.getStringDataOdierna.
        // It is empty when no arguments were given, and Integer.parseInt throws on non-numeric
        // text.
        String data = (getArguments() != null) ? getArguments().getString("data", "") : "";

        recyclerView = view.findViewById(R.id.rl_menu);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Fills the list for the first page here, because the page listener fires only on
        // scrolling.
        popolaArray(0);

        // Caption: with ElementMenu present, the store title plus the converted menu date.
        // Otherwise the title plus the date from data if one was given, or the title alone. With
        // no store selected, the text is left as it is.
        if (Costanti.ElementMenu != null)  {
            if (Costanti.LocaleSelezionato != null) {
                TxtDAta.setText(Costanti.LocaleSelezionato.getTitle() + " - " + MethodsDate.ConvertiGiornoSelezionato(Costanti.ElementMenu.getMenu_date()));
            }
        } else {
            if (Costanti.LocaleSelezionato != null) {
                if (!data.equals("")) {
                    TxtDAta.setText(Costanti.LocaleSelezionato.getTitle() + " - " + MethodsDate.ConvertiGiornoSelezionato(MethodsDate.getStringDataOdierna(Integer.parseInt(data))));
                } else {
                    TxtDAta.setText(Costanti.LocaleSelezionato.getTitle());
                }
            }
        }
        if (MethodsForVersion.isTavolamica()) {
            TxtDAta.setBackgroundColor(getResources().getColor(R.color.cl_arancio_scuro));
            TxtDAta.setTextColor(getResources().getColor(R.color.clr_white));
        } else {
            // Color.parseColor throws IllegalArgumentException if colore1 is not a color string
            // such as "#RRGGBB".
            TxtDAta.setBackgroundColor(Color.parseColor(Costanti.DatiParametrici.getParam_DettaglioCliente().getColore1()));
        }
        Ln_Tipologia.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // onPageScrolled fires repeatedly during a drag, with i as the index of the
                // leftmost visible page. The list is therefore rebuilt on every call and follows
                // that page, rather than waiting for onPageSelected.
                popolaArray(i);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return view;
    }

    /**
     * Builds the rows for category posizione: dishes listed directly under the category come
     * first. Then each sub-category adds a header row with its name followed by its dishes; a
     * sub-category whose dishes all filter out gets no header. posizione must be a valid index
     * into the categories, or get throws.
     */
    public void popolaArray(int posizione) {
        arrayList.clear();
        if (Costanti.DatiParametrici.getParam_MenuPiatti().getCategorie().get(posizione).getCodiciPiatti() != null) {
            for (CodiciPiatti piatto : Costanti.DatiParametrici.getParam_MenuPiatti().getCategorie().get(posizione).getCodiciPiatti()) {
                // FilterMenuByTag handles the direct dishes and FilterMenuByTagLine the
                // sub-category dishes. Each returns the rows for one dish code, possibly none.
                ArrayList<ItemPiattoMenu> a = Engine.FilterMenuByTag(false, piatto);
                if (!a.isEmpty())
                    arrayList.addAll(a);
            }
        }

        if (Costanti.DatiParametrici.getParam_MenuPiatti().getCategorie().get(posizione).getCodiciSottoCategorie() != null)
            for (CodiciPiattiSottoCategoria categoria : Costanti.DatiParametrici.getParam_MenuPiatti().getCategorie().get(posizione).getCodiciSottoCategorie()) {
                boolean intestazione = false;
                for (CodiciPiatti piatto : categoria.getCodiciPiatti()) {
                    ArrayList<ItemPiattoMenu> a = Engine.FilterMenuByTagLine(false, piatto);
                    if (!a.isEmpty()) {
                        // header row with the sub-category name, once before its first dish
                        if (!intestazione) {
                            ItemPiattoMenu item = new ItemPiattoMenu(categoria.getName());
                            arrayList.add(item);
                            intestazione = true;
                        }
                        arrayList.addAll(a);
                    }
                }
            }

        if(Costanti.DatiParametrici.getParam_MenuPiatti().getTypeCategorie().equals("reparti")){
            // The returned list replaces arrayList, so the next call's clear acts on it.
            arrayList = Engine.FindPlatesOfDay(arrayList);
        }

        // The recycler and a new layout manager are set up again on every call.
        recyclerView = view.findViewById(R.id.rl_menu);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // An empty result shows the NoPlates text in place of the list.
        if (arrayList.isEmpty()) {
            NoPlates.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            NoPlates.setVisibility(View.GONE);
        }

        if (arrayList != null) {
            // A new adapter is built over the current rows on each call, with the category's color
            // and the root view.
            adapter = new Recycle_Menu_Adapter(arrayList, getActivity(), getActivity().getSupportFragmentManager(), Costanti.DatiParametrici.getParam_MenuPiatti().getCategorie().get(posizione).getColore(), view);
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * Returns the icon of the first gastronomic line whose name equals s, ignoring case, or null
     * if none matches. s must not be null.
     */
    public String getImageIcon(String s) {
        String ritorno = null;
        for (LineeGastronomiche risultato : Costanti.DatiParametrici.getParam_LineeGastronomiche()) {
            if (risultato.getName().toLowerCase().equals(s.toLowerCase())) {
                ritorno = risultato.getIcon();
                break;
            }
        }
        return ritorno;
    }

    //    ADAPTER
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per category, in the same order popolaArray indexes them.
            return Costanti.DatiParametrici.getParam_MenuPiatti().getCategorie().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so the match is by
            // identity.
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = Engine.getLayoutInflater().inflate(R.layout.top_viewpager_menu, null);
            TextView title = (TextView) view.findViewById(R.id.titolo2);

            ImageView image = view.findViewById(R.id.header_categoria2);
            ImageView image2 = view.findViewById(R.id.imageView16);

            title.setText(Costanti.DatiParametrici.getParam_MenuPiatti().getCategorie().get(position).getName().toUpperCase());
            MethodsPicasso.LoadImageWithPicasso(Costanti.DatiParametrici.getParam_MenuPiatti().getCategorie().get(position).getIcon(), image);
            image.setBackgroundColor(Color.parseColor(Costanti.DatiParametrici.getParam_MenuPiatti().getCategorie().get(position).getColore()));
            if (Costanti.DatiParametrici.getParam_MenuPiatti().getTypeCategorie().equals("reparti")) {
                title.setTextColor(Color.WHITE);
                image2.setVisibility(View.GONE);

            } else {
                title.setTextColor(Color.BLACK);
                // The uppercased name still matches, because getImageIcon lowercases both sides.
                String icona = getImageIcon(Costanti.DatiParametrici.getParam_MenuPiatti().getCategorie().get(position).getName().toUpperCase());
                if (icona != null)
                    MethodsPicasso.LoadImageWithPicasso(icona, image2);
            }


            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }


}
