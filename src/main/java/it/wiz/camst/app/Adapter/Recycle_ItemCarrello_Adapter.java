/*
 * Shows cart rows with a box title, a price with two decimals and a delete icon. The delete icon
 * passes the row position to the Camst_Fragment_Carrello given at construction, and the fragment
 * handles the deletion. The adapter reads the list reference it received, so changes the fragment
 * makes to that list appear once the adapter is notified.
 */
package it.wiz.camst.app.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.ItemBoxTakeAway;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Fragment.TakeAway.Camst_Fragment_Carrello;

import java.util.ArrayList;

public class Recycle_ItemCarrello_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity act;
    ArrayList<ItemBoxTakeAway> arrayList;
    FragmentManager F_Manager;
    Camst_Fragment_Carrello fragment;
    /**
     * The list is kept by reference, so the row count and the bound content follow the caller's
     * list.
     */
    public Recycle_ItemCarrello_Adapter(ArrayList<ItemBoxTakeAway> arrayList, Activity act, FragmentManager F_Manager, Camst_Fragment_Carrello fragment) {
        this.act = act;
        this.arrayList = arrayList;
        this.F_Manager = F_Manager;
        this.fragment = fragment;

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same row layout and view ids as the other cart adapter, inflated with
        // attachToRoot false because RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carrello, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItemRows((MyViewHolder) holder, position);
    }


    private void populateItemRows(MyViewHolder holder, final int position) {

        // A null entry is skipped: no text is set and no delete listener is attached.
        if(arrayList.get(position)!=null) {
            holder.NomeBox.setText(arrayList.get(position).getTitolo());
            if(MethodsForVersion.isTavolamica()) {
                // Only the Tavolamica variant recolours the price.
                holder.Prezzo.setTextColor(MethodsForVersion.getArancioScuro());
            }
            // Formatting follows the default locale, so 12.0 shows as "12,00" under an Italian
            // locale and as "12.00" under an English one.
            holder.Prezzo.setText(String.format("%.2f", arrayList.get(position).getPrezzo()));



            holder.Cancella.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index handed over is the position captured when this row was bound.
                    fragment.deleteItem(position);
                }
            });

        }




    }


    //************************************************************************************************* ITEM COUNT
    @Override
    public int getItemCount() {
        return arrayList.size();
    }



    //************************************************************************************************* VIEW HOLDED
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView NomeBox, Prezzo;
        ImageView Cancella;


        /**
         * The three row views are found once here and reused on every rebind.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            NomeBox = itemView.findViewById(R.id.textView46);
            Prezzo = itemView.findViewById(R.id.textView47);
            Cancella = itemView.findViewById(R.id.imageView32);


        }
    }

}
