/*
 * Shows a grid of allergens from Costanti.DatiAllergeni, three per row, and lets the user toggle
 * each one as a filter. setArrayFiltriSelezionati copies the caller's current filters into a
 * snapshot and into a working list. Each tap adds or removes an allergen in the working list and
 * changes its icon's alpha. Pressing bt_filtra marks the result as confirmed and dismisses; any
 * other dismissal restores the working list from the snapshot before the listener runs. The caller
 * reads getArrayFiltri from its dismiss listener to get the final selection.
 */
package it.wiz.camst.app.Dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.Allergeni;
import it.wiz.camst.app.Engine.CustomTypefaceSpan;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

public class GrigliaFiltriDialog extends DialogFragment {

    /**
     * Snapshot filled by setArrayFiltriSelezionati, used only to undo changes when the dialog
     * closes without confirmation.
     */
    ArrayList<Allergeni> ArrayOriginale            =  new ArrayList<>();
    /**
     * Working selection that taps change and that getArrayFiltri returns.
     */
    ArrayList<Allergeni> ArrayFiltriSelezionati    =  new ArrayList<>();
    ArrayList<Allergeni> ArrayFiltriSelezionatiNuovo    =  new ArrayList<>();

    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    TextView Filtra,textView3,txt_spiegazione;
    RecyclerView.LayoutManager layoutManager;

    DialogInterface.OnDismissListener onDismissListener;
    /**
     * Set only by sendResult; onDismiss checks it to decide whether changes are kept.
     */
    boolean isclicked= false;

    /**
     * Each call appends the given elements to all three lists; the caller's list object itself is
     * not stored, so taps never change it.
     */
    public void setArrayFiltriSelezionati(ArrayList<Allergeni> arrayFiltriSelezionati) {

        ArrayOriginale.addAll(arrayFiltriSelezionati);
        ArrayFiltriSelezionati.addAll(arrayFiltriSelezionati);
        ArrayFiltriSelezionatiNuovo.addAll(arrayFiltriSelezionati);
    }

    // call when the dialog is dismissed; restores the original filters unless confirmed
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Cancel path: the working list goes back to the snapshot, so a caller reading
        // getArrayFiltri sees the filters exactly as they were passed in.
        if (isclicked==false){
            ArrayFiltriSelezionati.clear();
            ArrayFiltriSelezionati.addAll(ArrayOriginale);
        }

        if (onDismissListener!=null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Gives every character except the last the Roboto Medium font, and gives the last character
     * the alert font in clr_arancio. The text must be at least one character long, because the
     * spans use text.length()-1. For a 10-character text, characters 0 to 8 get the medium font
     * and character 9 gets the alert font.
     */
    public void FontCustom(TextView textView, String text ){

        //Set TextView
        SpannableStringBuilder sBuilder = new SpannableStringBuilder( text );
        sBuilder.setSpan(new CustomTypefaceSpan("", Engine.getFont_RobotoMedium()), 0, text.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sBuilder.setSpan(new CustomTypefaceSpan("", Engine.getFontAllert()), text.length()-1, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setTextColor(Color.BLACK);
        sBuilder.setSpan( new ForegroundColorSpan(getActivity().getResources().getColor(R.color.clr_arancio)), text.length()-1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sBuilder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view              = Engine.getLayoutInflater().inflate(R.layout.griglia_allergeni, null);
        recyclerView           = (RecyclerView) view.findViewById(R.id.rl_recicle);
        textView3              = (TextView) view.findViewById(R.id.textView3);
        txt_spiegazione        = (TextView) view.findViewById(R.id.textView20);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);

        textView3.setTextColor(MethodsForVersion.getColore2());

        Filtra                          = (TextView) view.findViewById(R.id.bt_filtra);
        Filtra.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
       // The extra character appended here is the one FontCustom styles with the alert font and
       // orange colour.
       String Testo = getResources().getString(R.string.txt_allergen) + "i";
        FontCustom(txt_spiegazione,Testo );

        // Without allergen data there is nothing to pick, so the dialog closes at once through
        // sendResult, which counts as confirmed.
        if (Costanti.DatiAllergeni!=null) {
            adapter = new Recycle_Elenco_Filtri_Adapter(Costanti.DatiAllergeni, getActivity(), getFragmentManager());
            recyclerView.setAdapter(adapter);
        }else
            sendResult();

        Filtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult();
            }
        });

        return  view;
    }

    private  void sendResult(){
        isclicked = true;
        this.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        int width  = this.getDialog().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int higth  = this.getDialog().getWindow().getWindowManager().getDefaultDisplay().getHeight();
        // Uses 90% of the display in each direction with integer maths: a 1080 x 1920 px display
        // gives 972 x 1728 px.
        int w = width  - ((width  * 10) / 100);
        int h = higth - ((higth * 10) / 100);

        getDialog().getWindow().setLayout(w, h);
    }

    /**
     * Compares ids ignoring case and returns at the first match; it returns false when the working
     * list is null or has no match.
     */
    public boolean FindAllergensMatch(Allergeni allergeni){

        boolean trovato = false;

        if (ArrayFiltriSelezionati!=null){
            for (Allergeni item:ArrayFiltriSelezionati){
                if (allergeni.getId().toLowerCase().equals(item.getId().toLowerCase())){
                    return true;
                }
            }
        }

        return trovato;
    }

    class Recycle_Elenco_Filtri_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Activity act;
        ArrayList<Allergeni> arrayList;
        FragmentManager F_Manager;

        public Recycle_Elenco_Filtri_Adapter (ArrayList<Allergeni> arrayList ,Activity act, FragmentManager F_Manager)  {
            this.act                    = act;
            this.arrayList              = arrayList;
            this.F_Manager              = F_Manager;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view              = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filtro_allergeni, parent, false);
            MyViewHolder viewHolder= new MyViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            populateItemRows((MyViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return arrayList == null ? 0 : arrayList.size();
        }

        // Metodo che imposta i dati contenuti nella horm
        private void populateItemRows(final MyViewHolder viewHolder, int position){

            final Allergeni item_filtro = arrayList.get(position);
            viewHolder.NomeFiltro.setText(item_filtro.getName());
            viewHolder.NomeFiltro.setTextColor(MethodsForVersion.getColore2());

            // getImage() must be non-null because equals is called on it; an empty path skips
            // loading.
            if (!item_filtro.getImage().equals("")){
                MethodsPicasso.LoadImageWithPicasso(item_filtro.getImage(), viewHolder.img);
            }

            viewHolder.img.setColorFilter(MethodsForVersion.getColore2());

            if (ArrayFiltriSelezionati==null){
                ArrayFiltriSelezionati = new ArrayList<>();
                ArrayFiltriSelezionatiNuovo = new ArrayList<>();
            }

            // Selected icons get alpha 500 and unselected ones 50, and AddorDeleteFilter uses the
            // same two values when toggling.
            if (FindAllergensMatch(item_filtro)){
                viewHolder.img.setAlpha(500);
            }else
                viewHolder.img.setAlpha(50);

            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddorDeleteFilter(item_filtro, viewHolder.img);
                }
            });

        }

        /**
         * Toggles the item in the working list by exact id equality. If an entry with the same id
         * exists, it is removed and the icon dimmed; otherwise the item is appended and the icon
         * brightened. When several entries share the id, id holds the index of the last one found.
         */
        public void AddorDeleteFilter( Allergeni item, ImageView img){

            boolean trovato = false;
            int id = 0;

            // An empty list cannot contain the item, so it is added without searching.
            if (ArrayFiltriSelezionati.isEmpty()){
                ArrayFiltriSelezionati.add( item);
                img.setAlpha(500);
            }else{

                for (int i = 0; i<ArrayFiltriSelezionati.size();i++){

                    if (ArrayFiltriSelezionati.get(i).getId().equals(item.getId())){
                        trovato = true;
                        id      = i;
                    }
                }

                if (trovato==true){
                    ArrayFiltriSelezionati.remove(ArrayFiltriSelezionati.get(id));
                    img.setAlpha(50);
                }else{
                    ArrayFiltriSelezionati.add( item);
                    img.setAlpha(500);
                }
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView NomeFiltro;
            ImageView img;
            RelativeLayout Item;

            public MyViewHolder(View view) {
                super(view);

                NomeFiltro  = (TextView) view.findViewById(R.id.textView12);
                img         = (ImageView) view.findViewById(R.id.imageView5);
                Item      = (RelativeLayout) view.findViewById(R.id.Item);
            }
        }
    }

    /**
     * Returns the working list itself; read it after dismissal, because a close without
     * confirmation restores it inside onDismiss.
     */
    public ArrayList<Allergeni> getArrayFiltri(){
        return ArrayFiltriSelezionati;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

}
