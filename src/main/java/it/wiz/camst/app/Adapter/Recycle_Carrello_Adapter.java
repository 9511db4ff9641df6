/*
 * Shows take-away box items as rows with a title, a price with two decimals and a delete icon. The
 * adapter does not delete anything itself. A tap on the icon passes the row position to the
 * AltroInterface callback given at construction. The adapter keeps the list it was given and reads
 * it directly, so changes the caller makes to that list appear once the adapter is notified.
 */
package it.wiz.camst.app.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.ItemBoxTakeAway;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Fragment.AltroInterface;

import java.util.ArrayList;

public class Recycle_Carrello_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity act;
    ArrayList<ItemBoxTakeAway> arrayList;
    FragmentManager F_Manager;
    AltroInterface interfaccia;
    Fragment fragment;
    /**
     * The list is stored by reference, not copied, so getItemCount and binding see whatever the
     * caller later adds to it or removes from it.
     */
    public Recycle_Carrello_Adapter(ArrayList<ItemBoxTakeAway> arrayList, Activity act, FragmentManager F_Manager, AltroInterface interfaccia) {
        this.act = act;
        this.arrayList = arrayList;
        this.F_Manager = F_Manager;
        this.interfaccia = interfaccia;

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself; parent is still
        // passed so the row's layout params resolve against the list.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carrello, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItemRows((MyViewHolder) holder, position);
    }


    private void populateItemRows(MyViewHolder holder, final int position) {

        // A null entry is skipped: no text is set and no delete listener is attached for that row.
        if(arrayList.get(position)!=null) {
            holder.NomeBox.setText(arrayList.get(position).getTitolo());
            if(MethodsForVersion.isTavolamica()) {
                // Only the Tavolamica variant recolours the price; other variants keep the colour
                // from the layout.
                holder.Prezzo.setTextColor(MethodsForVersion.getArancioScuro());
            }
            // String.format uses the default locale, so 3.5 shows as "3,50" under an Italian
            // locale and as "3.50" under an English one.
            holder.Prezzo.setText(String.format("%.2f", arrayList.get(position).getPrezzo()));



            holder.Cancella.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is the index captured when this row was bound.
                    interfaccia.deleteItem(position);
                }
            });

        }




    }


    //************************************************************************************************* ITEM COUNT
    @Override
    public int getItemCount() {
        return arrayList.size();
    }
    @Override
    public long getItemId(int position) {



        // Every position reports id 0, so item ids carry no per-row identity here.
        return 0;
    }





    //************************************************************************************************* VIEW HOLDED
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView NomeBox, Prezzo;
        ImageView Cancella;


        /**
         * The title, price and delete icon are looked up once per holder, so binding does not
         * search the view tree again.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            NomeBox = itemView.findViewById(R.id.textView46);
            Prezzo = itemView.findViewById(R.id.textView47);
            Cancella = itemView.findViewById(R.id.imageView32);


        }
    }

}
