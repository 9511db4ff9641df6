/*
 * Lists the stores held in Costanti.structLustStores, sorted by title and optionally limited to
 * those with a menu, and records which row the user tapped. onCreateView sorts the shared list in
 * place, builds the inner adapter from filtraLocali() and attaches it. Tapping a row stores its
 * position and dismisses the dialog, and onDismiss forwards the event to the listener. Callers
 * call setFiltra before the view is created and read getIndexLocale from their dismiss listener.
 */
package it.wiz.camst.app.Dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.Locali_Item;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ElencoLocali extends DialogFragment {

    RecyclerView.Adapter adapter;

    //Crea un Layout Manager
    RecyclerView.LayoutManager layoutManager;
    DialogInterface.OnDismissListener onDismissListener;
    RecyclerView recyclerView;
    EditText editCoperti;
    TextView Titolo;
    /**
     * Index of the tapped row within the list given to the adapter; it stays 0 if the dialog is
     * closed without a tap.
     */
    int Position    = 0;
    /**
     * Read only when onCreateView builds the adapter, so it must be set before the dialog is
     * shown.
     */
    boolean filtra  = false;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener!=null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view              = Engine.getLayoutInflater().inflate(R.layout.dialog_elenco_locali, null);
        recyclerView           = (RecyclerView) view.findViewById(R.id.rl_recicle);
        Titolo                 = (TextView) view.findViewById(R.id.textView3);


        layoutManager          = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // With a null store list no adapter is set and the list stays empty.
        if (Costanti.structLustStores!=null) {
            // Sorts the shared static list itself, so any code that indexes
            // Costanti.structLustStores sees the title order after this runs.
            Collections.sort(Costanti.structLustStores, new Comparator<Locali_Item>() {
                @Override
                public int compare(Locali_Item u1, Locali_Item u2) {
                    return u1.getTitle().compareTo(u2.getTitle());
                }
            });

            adapter = new Recycle_Elenco_Locali_Adapter(filtraLocali(), getActivity(), getFragmentManager());
            recyclerView.setAdapter(adapter);
        }

        return  view;
    }

    /**
     * When filtra is set, returns a new list of the items whose isMenu() is true; otherwise
     * returns the shared list itself. With filtering on, positions refer to the new list, so
     * getIndexLocale is then not an index into Costanti.structLustStores.
     */
    public ArrayList<Locali_Item>filtraLocali(){

        if (filtra==true){
            ArrayList<Locali_Item> Filtrati = new ArrayList<>();

            for (Locali_Item item:Costanti.structLustStores){
                if (item.isMenu()==true)Filtrati.add(item);
            }

        return Filtrati;
        }
        else
        return Costanti.structLustStores;
    }

    private  void sendResult(){
        this.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Width comes from a dimension resource, and the height wraps the content.
        int width = getResources().getDimensionPixelSize(R.dimen.coperti_width);
        int higth = getResources().getDimensionPixelSize(R.dimen.coperti_heigth);

        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Binds each store title to a row; a tap on the title text is the only way a selection is
     * made.
     */
    class Recycle_Elenco_Locali_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Activity act;
        FragmentManager F_Manager;

        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        ArrayList<Locali_Item> arrayList;


        public Recycle_Elenco_Locali_Adapter (ArrayList<Locali_Item> arrayList ,Activity act, FragmentManager F_Manager)  {
            this.act                    = act;
            this.arrayList              = arrayList;
            this.F_Manager              = F_Manager;
        }

        /**
         * viewType is ignored, so rows of either type inflate item_locale.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.item_locale,parent,false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder ViewHolder, int position) {

            populateItemRows((MyViewHolder) ViewHolder, position);
        }

        @Override
        public int getItemCount() {
            return arrayList == null ? 0 : arrayList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries report VIEW_TYPE_LOADING and every other entry reports VIEW_TYPE_ITEM.
            return arrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        // Metodo che imposta i dati contenuti nella horm
        private void populateItemRows(final MyViewHolder viewHolder, final int position){

            final Locali_Item item = arrayList.get(position);

            viewHolder.NomeLocale.setText(item.getTitle());


            viewHolder.NomeLocale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures the position seen at bind time, then closes the dialog so the
                    // dismiss listener can read it through getIndexLocale.
                    Position= position;
                    sendResult();
                }
            });

        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView NomeLocale;
            RelativeLayout Item;

            public MyViewHolder(View view) {
                super(view);

                NomeLocale  = (TextView) view.findViewById(R.id.textView12);
                Item      = (RelativeLayout) view.findViewById(R.id.Item);
            }
        }
    }

    /**
     * Meaningful only after dismissal; see Position for the default value and for which list it
     * indexes.
     */
    public int getIndexLocale(){

        return Position;
    }

    public boolean isFiltra() {
        return filtra;
    }

    public void setFiltra(boolean filtra) {
        this.filtra = filtra;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

}
