/*
 * Turns a list of ItemPiattoMenu into RecyclerView rows of three kinds: section titles for entries
 * with a null id, a plate-of-the-day card that can only appear at position 0, and ordinary dish
 * rows. getItemViewType picks the kind, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder sends each holder to its own populate method. Binding reads the shared settings
 * in Costanti (DatiParametrici, LocaleSelezionato, UtenteLoggato) to choose colours and to show or
 * hide price, calories and the gastronomic-line icon. Taps open a detail or special-menu fragment
 * in frameContent through the supplied FragmentManager, after first detaching viewContainer from
 * the parent saved in onCreateViewHolder.
 */
package it.wiz.camst.app.Adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.Allergeni;
import it.wiz.camst.app.Beans.ItemPiattoMenu;
import it.wiz.camst.app.Beans.ItemPiattoMenuAllergeni;
import it.wiz.camst.app.Engine.CustomTypefaceSpan;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.app.Fragment.Camst_Fragment_DettaglioPiatto;
import it.wiz.camst.app.Fragment.Camst_Fragment_SpecialMenu;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

/**
 * Adapter for the dish list. Rows whose id is null are section titles and use the header layout
 * through SectionTitleViewHolder. Row 0 can be the plate-of-the-day card. Every other row is a dish.
 */
public class Recycle_Menu_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Activity used for resources in showSectionTitle, the plate-of-the-day card and FontCustom.
     */
    Activity act;
    ArrayList<ItemPiattoMenu> arrayList;
    /**
     * Manager that runs the fragment replacements started by the click listeners.
     */
    FragmentManager F_Manager;
    /**
     * Colour string for calories, kcal label and icons. Color.parseColor reads it on every
     * non-Tavolamica bind, so a value it cannot parse throws while binding.
     */
    String ColorPiatti;
    /**
     * getItemViewType returns TYPE_HEADER, but onCreateViewHolder compares against
     * VIEW_TYPE_HEADER, so both constants must keep the same value (0) or the plate-of-the-day
     * layout is never inflated.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_SECTION_TITLE = 2;
    /**
     * View passed to the constructor; each navigating click removes it from viewGroup before the
     * fragment transaction.
     */
    View viewContainer;
    /**
     * Parent of the most recent onCreateViewHolder call. It is only set there, so click handlers
     * depend on at least one holder having been created.
     */
    ViewGroup viewGroup;
    private static final int TYPE_HEADER = 0;

    /**
     * When true, position 0 is always a dish row, and the special-menu icon on dish rows does
     * nothing.
     */
    private boolean isSpecialMenu = false;

    /**
     * Stores the references as given. The list is read on every getItemViewType, bind and
     * getItemCount call, so it must stay in step with notifications.
     */
    public Recycle_Menu_Adapter(ArrayList<ItemPiattoMenu> _Array, Activity _act, FragmentManager _F_Manager, String colorPiatti, View _v) {
        this.act = _act;
        this.arrayList = _Array;
        this.F_Manager = _F_Manager;
        this.ColorPiatti = colorPiatti;
        this.viewContainer = _v;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Saves the parent so that later clicks can remove viewContainer from it.
        viewGroup = parent;

        if(viewType == VIEW_TYPE_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_piatto_menu_nuovo,parent,false);
            return new MyViewHolder(view);
        }else if(viewType == VIEW_TYPE_HEADER){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_piatto_delgiorno,parent,false);
            return new PiattoDayHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_piatto_menu_header,parent,false);
            return new SectionTitleViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An entry with a null id is always a section title, whatever the category type.
        if(arrayList.get(position).getId()!=null) {
            // Only the "reparti" category type (compared lower-cased) lets position 0 become the
            // plate-of-the-day card; any other type makes every non-null-id row a dish.
            if ((Costanti.DatiParametrici.getParam_MenuPiatti().getTypeCategorie()).toLowerCase().equals("reparti")) {
                if (position == 0) {
                    // In special-menu mode the first entry is drawn as a normal dish even if it is
                    // flagged as plate of the day.
                    if (isSpecialMenu)
                        return VIEW_TYPE_ITEM;
                    // Compared as the exact string "true": "TRUE" or "1" gives a dish row.
                    if (arrayList.get(position).getPlate_of_the_day().equals("true"))
                        return TYPE_HEADER;
                    else
                        return VIEW_TYPE_ITEM;

                } else {
                    // The id was already found non-null above, so positions after 0 fall through
                    // to VIEW_TYPE_ITEM here.
                    if (arrayList.get(position).getId() != null)
                        return VIEW_TYPE_ITEM;
                    else
                        return VIEW_TYPE_SECTION_TITLE;
                }
            }else{
                return VIEW_TYPE_ITEM;
            }
        } else{
            return VIEW_TYPE_SECTION_TITLE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch goes by holder class, not by view type, so each holder type is paired with
        // exactly one populate method.
        if(holder instanceof MyViewHolder ){
            populateItemRows((MyViewHolder) holder, position);
        } else if(holder instanceof SectionTitleViewHolder){
            showSectionTitle((SectionTitleViewHolder) holder, position);
        } else if(holder instanceof PiattoDayHolder){
            populateItemPiattioDelGiornoRows((PiattoDayHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    private class SectionTitleViewHolder extends RecyclerView.ViewHolder{

        TextView Title;

        public SectionTitleViewHolder(View itemView) {
            super(itemView);

            // Header layout row that shows the upper-cased section name.
            Title = itemView.findViewById(R.id.textView9);
        }
    }

    private void showSectionTitle(SectionTitleViewHolder holder, int position) {
        ItemPiattoMenu item =  arrayList.get(position);

        // Section names are shown upper-cased, for example "primi" appears as "PRIMI".
        holder.Title.setText(item.getTitle().toUpperCase());
        // Background comes from the client's first colour. Color.parseColor throws on a value it
        // cannot parse.
        holder.Title.setBackgroundColor(Color.parseColor(Costanti.DatiParametrici.getParam_DettaglioCliente().getColore1()));
        // The Tavolamica variant puts the dark-orange tint over that background and switches the
        // text to white.
        if (MethodsForVersion.isTavolamica() ){
            holder.Title.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            holder.Title.setTextColor(act.getResources().getColor(R.color.clr_white));
        }
    }

    private class PiattoDayHolder extends RecyclerView.ViewHolder{
        TextView TitoloPiatto;
        TextView NumeroCalorie;
        ImageView iconaPiatto;
        ImageView PlatesDay;
        TextView Prezzo;
        LinearLayout Ln_Item;
        RelativeLayout rl_calorie;
        ImageView platedaytavola;
        ImageView lineaGastronomica;
        TextView kcal;
        ImageView imgSpecialMenu;

        public PiattoDayHolder(View itemView) {
            super(itemView);
            rl_calorie = itemView.findViewById(R.id.rl_calorie);
            TitoloPiatto = itemView.findViewById(R.id.titoloPiatto);
            NumeroCalorie = itemView.findViewById(R.id.calorie);
            Prezzo = itemView.findViewById(R.id.prezzo);
            Ln_Item = itemView.findViewById(R.id.ln_item);
            PlatesDay = itemView.findViewById(R.id.imageView10);
            iconaPiatto = itemView.findViewById(R.id.imageView1);
            platedaytavola = itemView.findViewById(R.id.imageView34);
            lineaGastronomica = itemView.findViewById(R.id.imageView53);
            kcal = itemView.findViewById(R.id.textView14);
            imgSpecialMenu =  itemView.findViewById(R.id.imageView63);
        }
    }

    /**
     * Binds the plate-of-the-day card. It follows the same price, calorie, special-menu and
     * gastronomic-line rules as dish rows, with its own image fallback and no ln_inner collapse.
     */
    private void populateItemPiattioDelGiornoRows(PiattoDayHolder holder, final int position) {
        final ItemPiattoMenu item_bacheca =  arrayList.get(position);

        // A match with the logged user's allergens adds a trailing "i", which FontCustom styles as
        // an orange alert marker.
        if (FindAllergensMatch(item_bacheca)){
            FontCustom(holder.TitoloPiatto,item_bacheca.getTitle()+"i");
        } else {
            holder.TitoloPiatto.setText(item_bacheca.getTitle());
        }

        if (MethodsForVersion.isTavolamica() ){
            holder.platedaytavola.setVisibility(View.VISIBLE);
        }

        // A valid dish icon URL loads into iconaPiatto. Otherwise the card image PlatesDay uses
        // the client URL from FindParameterServer, or the bundled piatto_del_giorno drawable when
        // that URL is missing or invalid.
        if (CheckValidUrl(arrayList.get(position).getIcon()) != null)
            MethodsPicasso.LoadImageWithPicassoNotCrop(arrayList.get(position).getIcon(),holder.iconaPiatto);
        else {
            if (CheckValidUrl(FindParameterServer()) != null)
                MethodsPicasso.LoadImageWithPicassoNotCrop(FindParameterServer(), holder.PlatesDay);
            else
                holder.PlatesDay.setImageDrawable(act.getResources().getDrawable(R.mipmap.piatto_del_giorno));
        }
        // Parses the price and shows two decimals in the default locale, so "4.5" becomes "4.50 €"
        // (or "4,50 €" under an Italian locale). A non-numeric price throws NumberFormatException.
        holder.Prezzo.setText(String.format("%.2f €",Double.parseDouble(item_bacheca.getPrice())));



        // Keeps only the part before the first dot, so "350.75" shows "350" and "0.0" shows "0".
        holder.NumeroCalorie.setText(item_bacheca.getCalories().split("\\.")[0]);

        if (MethodsForVersion.isTavolamica() ){
            holder.NumeroCalorie.setTextColor(MethodsForVersion.getArancioScuro());
            holder.kcal.setTextColor(MethodsForVersion.getArancioScuro());
            holder.lineaGastronomica.setImageTintList(MethodsForVersion.getArancioScuro());
        } else{

            // A one-entry ColorStateList with an empty state set matches every state, so
            // ColorPiatti applies whether the view is pressed, disabled or normal.
            ColorStateList textStateList = new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[]{Color.parseColor(ColorPiatti)}
            );

            holder.NumeroCalorie.setTextColor(textStateList);
            holder.kcal.setTextColor(textStateList);
            holder.lineaGastronomica.setImageTintList(textStateList);

        }

        holder.Ln_Item.setOnClickListener(
                v -> {
                    // Details open only when the selected locale allows them. A dish whose integer
                    // calories are "0" opens only if it also matches a user allergen, so there is
                    // something to show; any other calorie value always opens.
                    if ((Costanti.LocaleSelezionato.isPlates_details())) {
                            if (item_bacheca.getCalories().split("\\.")[0].equals("0")) {
                                if (FindAllergensMatch(item_bacheca)) {
                                    Fragment NuovoFragment = new Camst_Fragment_DettaglioPiatto();
                                    Bundle Parametro = new Bundle();
                                    Parametro.putSerializable("elemento", item_bacheca); // passo l'oggetto al fragment con al parametro il nome
                                    NuovoFragment.setArguments(Parametro);
                                    FragmentTransaction Frag = F_Manager.beginTransaction();
                                    // Detaches viewContainer from the saved parent before
                                    // frameContent is replaced. addToBackStack lets Back return to
                                    // the list.
                                    viewGroup.removeView(viewContainer);
                                    Frag.replace(R.id.frameContent, NuovoFragment);
                                    Frag.addToBackStack(null);
                                    Frag.commit();
                                }
                            } else {
                                Fragment NuovoFragment = new Camst_Fragment_DettaglioPiatto();
                                Bundle Parametro = new Bundle();
                                Parametro.putSerializable("elemento", item_bacheca); // passo l'oggetto al fragment con al parametro il nome
                                NuovoFragment.setArguments(Parametro);
                                FragmentTransaction Frag = F_Manager.beginTransaction();
                                viewGroup.removeView(viewContainer);
                                Frag.replace(R.id.frameContent, NuovoFragment);
                                Frag.addToBackStack(null);
                                Frag.commit();
                            }
                        }

                }
        );

        // Unlike the dish-row icon, this handler does not check isSpecialMenu. It passes the dish
        // id under "idCampoCliccato".
        holder.imgSpecialMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment specialMenuFrag = new Camst_Fragment_SpecialMenu();
                Bundle Parametro = new Bundle();
                Parametro.putString("idCampoCliccato", item_bacheca.getId()); // passo l'oggetto al fragment con al parametro il nome
                specialMenuFrag.setArguments(Parametro);
                FragmentTransaction Frag = F_Manager.beginTransaction();
                viewGroup.removeView(viewContainer);
                Frag.replace(R.id.frameContent, specialMenuFrag);
                Frag.addToBackStack(null);
                Frag.commit();
            }
        });

        // Calories are hidden when the setting is off or the integer part is "0". This method
        // never sets rl_calorie back to VISIBLE, so a shown row keeps the layout's own visibility.
        if (!Costanti.DatiParametrici.getParam_ProprietaPiatti().isShowCalorie()){

            holder.rl_calorie.setVisibility(View.INVISIBLE);
        } else {
            if (item_bacheca.getCalories().split("\\.")[0].equals("0")){

                holder.rl_calorie.setVisibility(View.INVISIBLE);
            }
        }

        // The special-menu icon is changed only when a locale is selected and that locale has
        // special menus. Otherwise its visibility is left as the layout or an earlier bind set it.
        if (Costanti.LocaleSelezionato!=null){
            if (Costanti.LocaleSelezionato.isSpecialMenu()){
                if (item_bacheca.isSpecialMenu()){
                    holder.imgSpecialMenu.setVisibility(View.VISIBLE);
                } else {
                    holder.imgSpecialMenu.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (!Costanti.DatiParametrici.getParam_ProprietaPiatti().isShowPrezzo()){
            holder.Prezzo.setVisibility(View.INVISIBLE);
        } else {
            // The price shows only when prices are enabled, the selected locale's code equals the
            // user's shop id, and the value is at least 1. For example, "0.50" stays hidden even
            // in the user's own shop.
            if (Costanti.LocaleSelezionato.getCode().equals(Costanti.UtenteLoggato.getShop_id())){
                if (Double.parseDouble(item_bacheca.getPrice())<1)
                    holder.Prezzo.setVisibility(View.INVISIBLE);
                else
                    holder.Prezzo.setVisibility(View.VISIBLE);
            } else {
                holder.Prezzo.setVisibility(View.INVISIBLE);
            }
        }
        if (Costanti.DatiParametrici.getParam_ProprietaPiatti().isShowLineeGastronomiche()){
            String linea=item_bacheca.getGastronomic_line_icon();
            holder.lineaGastronomica.setVisibility(View.VISIBLE);
            // The icon is loaded only for a non-null value that is neither "NA" nor empty.
            // Otherwise the card uses GONE, whereas dish rows use INVISIBLE.
            if (linea!=null&&!linea.equals("NA")&&!linea.isEmpty()){
                MethodsPicasso.LoadImageWithPicasso(linea,holder.lineaGastronomica);
            } else{
                holder.lineaGastronomica.setVisibility(View.GONE);
            }
        } else {
            holder.lineaGastronomica.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the input string when it passes URLUtil.isValidUrl, otherwise null, so callers can
     * test the result against null. Null and "" both give null.
     */
    public String CheckValidUrl(String Url){
        if (Url == null)
            return null;

        if (Url.isEmpty())
            return null;

        if (URLUtil.isValidUrl(Url))
            return Url;

        return null;
    }

    /**
     * Client-level image URL from the parameters, with "" mapped to null so that CheckValidUrl
     * rejects it.
     */
    public String FindParameterServer(){
        String Url = Costanti.DatiParametrici.getParam_DettaglioCliente().getUrlimmagine();

        if (Url.equals(""))
            Url=null;

        return Url;
    }

    /**
     * Compares each dish allergen's getAtwrt with each logged-user allergen id, ignoring case, so
     * "GLUTINE" matches "glutine". The labelled break stops both loops at the first hit. The
     * result is false when the user has no allergen list or the dish list is empty.
     */
    public boolean FindAllergensMatch(ItemPiattoMenu item_piatto){

        boolean Cond = false;

        outerloop:
        for ( ItemPiattoMenuAllergeni all_piatto : item_piatto.getAllergens2()){
            if (Costanti.UtenteLoggato.getAllergens() != null){
                for (Allergeni all_user : Costanti.UtenteLoggato.getAllergens() ){
                    if (all_piatto.getAtwrt().toLowerCase().equals(all_user.getId().toLowerCase()))  {
                        Cond=true;
                        break outerloop;
                    }
                }
            }
        }
        return Cond;
    }
    /**
     * Viewholder per la singola item bacheca
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgFreccia;
        ImageView imgContFreccia;
        TextView TitoloPiatto;
        TextView NumeroCalorie;
        TextView Prezzo;
        RelativeLayout Ln_Row;
        LinearLayout Ln_Details;
        ImageView ImgPlus;
        boolean IsVisible = false;
        View divider;
        ImageView imgSpecialMenu;
        LinearLayout ln_inner;
        RelativeLayout rl_calorie;
        ImageView lineaGastronomica;
        TextView kcal;

        ImageView imgInfo;
        ImageView imgValori;
        ImageView imgCarrello;
        ImageView imgDiario;

        /**
         * Costruttore
         *
         * @param itemView
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            rl_calorie = itemView.findViewById(R.id.rl_calorie);
            imgFreccia = itemView.findViewById(R.id.imageView17);
            TitoloPiatto = itemView.findViewById(R.id.titoloPiatto);
            NumeroCalorie = itemView.findViewById(R.id.calorie);
            Prezzo = itemView.findViewById(R.id.prezzo);
            Ln_Row = itemView.findViewById(R.id.ln_item);
            ln_inner = itemView.findViewById(R.id.ln_inner);
            Ln_Details = itemView.findViewById(R.id.ln_details);
            ImgPlus = itemView.findViewById(R.id.imageView);
            divider = itemView.findViewById(R.id.divider);
            imgSpecialMenu = itemView.findViewById(R.id.imageView61);
            lineaGastronomica = itemView.findViewById(R.id.imageView52);
            kcal = itemView.findViewById(R.id.textView14);

            imgInfo = itemView.findViewById(R.id.img_info);
            imgValori = itemView.findViewById(R.id.img_valorinutrizionali);
            imgCarrello = itemView.findViewById(R.id.img_carrello);
            imgDiario = itemView.findViewById(R.id.img_diario);
        }

    }

    /**
     * Metodo che esegue il binding tra viewholder e viewModel
     *
     * @param holder
     * @param position
     */
    private void populateItemRows(final MyViewHolder holder, final int position){
        final ItemPiattoMenu item_bacheca =  arrayList.get(position);

        if (FindAllergensMatch(item_bacheca)){
            FontCustom(holder.TitoloPiatto,item_bacheca.getTitle()+"i");
        } else {
            holder.TitoloPiatto.setText(item_bacheca.getTitle());
        }

        // Same price formatting as the day card: "12" shows "12.00 €", and a non-numeric price
        // throws.
        holder.Prezzo.setText(String.format("%.2f €",Double.parseDouble(item_bacheca.getPrice())));

        holder.NumeroCalorie.setText(item_bacheca.getCalories().split("\\.")[0]);

        ColorStateList textStateList = new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{Color.parseColor(ColorPiatti)}
        );

        if (MethodsForVersion.isTavolamica() ){
            holder.NumeroCalorie.setTextColor(MethodsForVersion.getArancioScuro());
            holder.kcal.setTextColor(MethodsForVersion.getArancioScuro());
            holder.lineaGastronomica.setImageTintList(MethodsForVersion.getArancioScuro());
        } else{
            holder.NumeroCalorie.setTextColor(textStateList);
            holder.kcal.setTextColor(textStateList);
            holder.lineaGastronomica.setImageTintList(textStateList);
        }

        // Colour for the plus and arrow markers and the divider, taken from the variant's second
        // colour.
        ColorStateList colorStateListAllerta = new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{MethodsForVersion.getColore2()}
        );

        // The divider is hidden on the last row and on a row just before a section title. For
        // example, with entries [title, dish, dish, title, dish], positions 2 and 4 hide it and
        // position 1 shows it.
        if (position == arrayList.size()-1)
            holder.divider.setVisibility(View.INVISIBLE);
        else if (arrayList.get(position + 1 ).getId() == null)
            holder.divider.setVisibility(View.INVISIBLE);
        else
            holder.divider.setVisibility(View.VISIBLE);

        if (Costanti.LocaleSelezionato!=null){
            if (Costanti.LocaleSelezionato.isSpecialMenu()){
                if (arrayList.get(position).isSpecialMenu()){
                    holder.imgSpecialMenu.setVisibility(View.VISIBLE);
                } else {
                    holder.imgSpecialMenu.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Opens the special menu for this dish only outside special-menu mode, so that view does
        // not open itself again.
        holder.imgSpecialMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isSpecialMenu){
                    Fragment specialMenuFrag = new Camst_Fragment_SpecialMenu();
                    Bundle Parametro = new Bundle();
                    Parametro.putString("idCampoCliccato", item_bacheca.getId()); // passo l'oggetto al fragment con al parametro il nome
                    specialMenuFrag.setArguments(Parametro);
                    FragmentTransaction Frag = F_Manager.beginTransaction();
                    viewGroup.removeView(viewContainer);
                    Frag.replace(R.id.frameContent, specialMenuFrag);
                    Frag.addToBackStack(null);
                    Frag.commit();
                }
            }
        });

        holder.divider.setBackgroundColor(MethodsForVersion.getColore2());
        holder.ImgPlus.setBackgroundTintList(colorStateListAllerta);
        holder.ImgPlus.setImageTintList(colorStateListAllerta);

        holder.imgFreccia.setImageTintList(colorStateListAllerta);
        holder.imgInfo.setImageTintList(textStateList);
        holder.imgValori.setImageTintList(textStateList);
        holder.imgCarrello.setImageTintList(textStateList);
        holder.imgDiario.setImageTintList(textStateList);

        // All four action icons are set to GONE on every bind, after being tinted; imgInfo still
        // gets the same detail-opening listener as the row.
        holder.imgInfo.setVisibility(View.GONE);
        holder.imgValori.setVisibility(View.GONE);
        holder.imgCarrello.setVisibility(View.GONE);
        holder.imgDiario.setVisibility(View.GONE);

        holder.imgInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as the row tap: a "0" calorie dish opens only with an allergen
                        // match, and any other dish always opens when the locale allows details.
                        if ((Costanti.LocaleSelezionato.isPlates_details())){
                            if (item_bacheca.getCalories().split("\\.")[0].equals("0")){
                                if (FindAllergensMatch(item_bacheca)) {
                                    Fragment NuovoFragment = new Camst_Fragment_DettaglioPiatto();
                                    Bundle Parametro = new Bundle();
                                    Parametro.putSerializable("elemento", item_bacheca); // passo l'oggetto al fragment con al parametro il nome
                                    NuovoFragment.setArguments(Parametro);
                                    FragmentTransaction Frag = F_Manager.beginTransaction();
                                    viewGroup.removeView(viewContainer);
                                    Frag.replace(R.id.frameContent, NuovoFragment);
                                    Frag.addToBackStack(null);
                                    Frag.commit();
                                }
                            }else{
                                Fragment NuovoFragment = new Camst_Fragment_DettaglioPiatto();
                                Bundle Parametro = new Bundle();
                                Parametro.putSerializable("elemento", item_bacheca); // passo l'oggetto al fragment con al parametro il nome
                                NuovoFragment.setArguments(Parametro);
                                FragmentTransaction Frag = F_Manager.beginTransaction();
                                viewGroup.removeView(viewContainer);
                                Frag.replace(R.id.frameContent, NuovoFragment);
                                Frag.addToBackStack(null);
                                Frag.commit();
                            }
                        }
                    }
                }
        );

        holder.Ln_Row.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((Costanti.LocaleSelezionato.isPlates_details())){
                            if (item_bacheca.getCalories().split("\\.")[0].equals("0")){
                                if (FindAllergensMatch(item_bacheca)) {
                                    Fragment NuovoFragment = new Camst_Fragment_DettaglioPiatto();
                                    Bundle Parametro = new Bundle();
                                    Parametro.putSerializable("elemento", item_bacheca); // passo l'oggetto al fragment con al parametro il nome
                                    NuovoFragment.setArguments(Parametro);
                                    FragmentTransaction Frag = F_Manager.beginTransaction();
                                    viewGroup.removeView(viewContainer);
                                    Frag.replace(R.id.frameContent, NuovoFragment);
                                    Frag.addToBackStack(null);
                                    Frag.commit();
                                }
                            }else{
                                Fragment NuovoFragment = new Camst_Fragment_DettaglioPiatto();
                                Bundle Parametro = new Bundle();
                                Parametro.putSerializable("elemento", item_bacheca); // passo l'oggetto al fragment con al parametro il nome
                                NuovoFragment.setArguments(Parametro);
                                FragmentTransaction Frag = F_Manager.beginTransaction();
                                viewGroup.removeView(viewContainer);
                                Frag.replace(R.id.frameContent, NuovoFragment);
                                Frag.addToBackStack(null);
                                Frag.commit();
                            }
                        }

                    }
                }
        );

        // With calories switched off, the plus and arrow markers show only for an allergen match.
        // With calories on, a "0" value shows them only for a match and otherwise hides all three
        // views, while a non-zero value shows all three. In the "0" plus match case rl_calorie is
        // left untouched.
        if (!Costanti.DatiParametrici.getParam_ProprietaPiatti().isShowCalorie()) {
            if (FindAllergensMatch(item_bacheca)) {
                holder.ImgPlus.setVisibility(View.VISIBLE);
                holder.imgFreccia.setVisibility(View.VISIBLE);
            } else {
                holder.ImgPlus.setVisibility(View.INVISIBLE);
                holder.imgFreccia.setVisibility(View.INVISIBLE);
            }
            holder.rl_calorie.setVisibility(View.INVISIBLE);
        } else {
            if (item_bacheca.getCalories().split("\\.")[0].equals("0")){
                if (FindAllergensMatch(item_bacheca)) {
                    holder.ImgPlus.setVisibility(View.VISIBLE);
                    holder.imgFreccia.setVisibility(View.VISIBLE);
                } else {
                    holder.rl_calorie.setVisibility(View.INVISIBLE);
                    holder.ImgPlus.setVisibility(View.INVISIBLE);
                    holder.imgFreccia.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.ImgPlus.setVisibility(View.VISIBLE);
                holder.imgFreccia.setVisibility(View.VISIBLE);
                holder.rl_calorie.setVisibility(View.VISIBLE);
            }
        }

        if (!Costanti.DatiParametrici.getParam_ProprietaPiatti().isShowPrezzo()){
            holder.Prezzo.setVisibility(View.INVISIBLE);
        } else {
            // Shown only in the user's own shop and only for prices of 1 or more, as on the day
            // card.
            if (Costanti.LocaleSelezionato.getCode().equals(Costanti.UtenteLoggato.getShop_id())){
                if (Double.parseDouble(item_bacheca.getPrice())<1)
                    holder.Prezzo.setVisibility(View.INVISIBLE);
                else
                    holder.Prezzo.setVisibility(View.VISIBLE);
            } else {
                holder.Prezzo.setVisibility(View.INVISIBLE);
            }
        }

        if (Costanti.DatiParametrici.getParam_ProprietaPiatti().isShowLineeGastronomiche()){
            String linea=item_bacheca.getGastronomic_line_icon();
            holder.lineaGastronomica.setVisibility(View.VISIBLE);
            // Dish rows also require an "http" prefix. Every path that does not show the icon uses
            // INVISIBLE, which the ln_inner check below relies on.
            if (linea!=null&&!linea.equals("NA")&&!linea.isEmpty()){
                if (linea.startsWith("http"))
                    MethodsPicasso.LoadImageWithPicasso(linea,holder.lineaGastronomica);
                else
                    holder.lineaGastronomica.setVisibility(View.INVISIBLE);
            } else{
                holder.lineaGastronomica.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.lineaGastronomica.setVisibility(View.INVISIBLE);
        }

        // Compares with INVISIBLE exactly, so a view set to GONE would keep ln_inner visible. When
        // price, calories, markers and line icon are all INVISIBLE, the inner row is removed from
        // layout instead of leaving a blank gap.
        if (holder.lineaGastronomica.getVisibility()==View.INVISIBLE&&
                holder.Prezzo.getVisibility()==View.INVISIBLE&&
                holder.ImgPlus.getVisibility()==View.INVISIBLE&&
                holder.imgFreccia.getVisibility()==View.INVISIBLE&&
                holder.rl_calorie.getVisibility()==View.INVISIBLE){
            holder.ln_inner.setVisibility(View.GONE);
        } else {
            holder.ln_inner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects the last character to be the alert marker. For "Pastai" (length 6), characters 0–5
     * get Roboto Medium and character 5–6 gets the alert font in orange. Text must be non-empty,
     * or the end index becomes -1 and setSpan throws.
     */
    public void FontCustom(TextView textView,String Text){

        SpannableStringBuilder SS = new SpannableStringBuilder(Text);
        SS.setSpan(new CustomTypefaceSpan("", Engine.getFont_RobotoMedium()), 0, Text.length()-1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        SS.setSpan(new CustomTypefaceSpan("", Engine.getFontAllert()), Text.length()-1, Text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The rest of the title is black, and the marker gets its own orange span on top.
        textView.setTextColor(Color.BLACK);
        SS.setSpan(new ForegroundColorSpan(act.getResources().getColor(R.color.clr_arancio)), Text.length()-1, Text.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(SS);

    }


    /**
     * Mode flag read by getItemViewType for position 0 and by the dish-row special-menu click.
     */
    public boolean isSpecialMenu() {
        return isSpecialMenu;
    }

    /**
     * Rows already bound keep their type and listeners until the adapter rebinds them.
     */
    public void setSpecialMenu(boolean specialMenu) {
        isSpecialMenu = specialMenu;
    }
}
