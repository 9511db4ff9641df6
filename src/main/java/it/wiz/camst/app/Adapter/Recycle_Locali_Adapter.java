/*
 * Lists venues with an uppercased title, an address line, an optional distance from a given
 * location and a pin icon chosen by app variant. A tap on a row opens
 * Camst_Fragment_DettaglioLocale for that venue's id in frameContent and adds it to the back
 * stack. getItemViewType marks null entries as a loading type. onCreateViewHolder still inflates
 * the same item layout for either type, and populateItemRows leaves null entries unbound.
 */
package it.wiz.camst.app.Adapter;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.Locali_Item;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Fragment.Camst_Fragment_DettaglioLocale;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

public class Recycle_Locali_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values returned by getItemViewType: 0 for a real venue and 1 for a null slot.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    Activity act;
    ArrayList<Locali_Item> arrayList;
    FragmentManager F_Manager;
    /**
     * The reference point used to compute each row's distance text; it is set once at
     * construction.
     */
    Location location;

    public Recycle_Locali_Adapter(ArrayList<Locali_Item> arrayList, Activity act, FragmentManager F_Manager, Location location) {
        this.act = act;
        this.arrayList = arrayList;
        this.F_Manager = F_Manager;
        this.location = location;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;

        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista_locali, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItemRows((MyViewHolder) holder, position);
    }


    private void populateItemRows(MyViewHolder holder, final int position) {

        Locali_Item locale =  arrayList.get(position);
        if (locale != null) {
            // toUpperCase without an argument uses the default locale's case rules.
            holder.TitoloLocale.setText(locale.getTitle().toUpperCase());
            // The address line has the form: address, city (state) - postcode.
            holder.IndirizzoStrada.setText(locale.getAddress() + ", " + locale.getCity() + " ("+locale.getState()+") - " + locale.getPostCode());
            holder.TitoloLocale.setTextColor(MethodsForVersion.getColore2());
            holder.view.setBackgroundColor(MethodsForVersion.getColore2());

            // The stored distance only decides whether the distance is shown. The text itself is
            // computed from the venue and the adapter's location. A stored distance of zero or
            // less makes the field INVISIBLE, so it keeps its space.
            if(locale.getDistance()>0) {
                // a recycled row may have been hidden before
                holder.Metri.setVisibility(View.VISIBLE);
                holder.Metri.setText(Engine.getDistance(Engine.getDistanceFromTwoPoint(locale, location)));
            }else{
                holder.Metri.setVisibility(View.INVISIBLE);
            }

            // Tavolamica and CartaOk use fixed pin drawables. Every other variant uses the generic
            // pin tinted with colour 2, through both a colour filter and a tint list.
            if(MethodsForVersion.isTavolamica())
                holder.Icon.setImageDrawable(Engine.getContext().getDrawable(R.mipmap.pin_map_tavola));
            else if(MethodsForVersion.isCartaOk())
                holder.Icon.setImageDrawable(Engine.getContext().getDrawable(R.mipmap.pin_map));
            else {
                holder.Icon.setColorFilter(MethodsForVersion.getColore2());
                holder.Icon.setImageDrawable(Engine.getContext().getDrawable(R.mipmap.pin_map));
                holder.Icon.setImageTintList(MethodsForVersion.getColore2Dinamically());
            }

            holder.rl_item_locale_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Fragment fragment;

                    fragment = new Camst_Fragment_DettaglioLocale();

                    Bundle b = new Bundle();
                    // The venue's string id is stored under the key "position"; it is not the list
                    // index.
                    b.putString("position", locale.getId());
                    fragment.setArguments(b);

                    FragmentManager fm = F_Manager;
                    FragmentTransaction ft = fm.beginTransaction();
                    // Replacing frameContent and adding to the back stack lets Back return to the
                    // list.
                    ft.replace(R.id.frameContent, fragment);

                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gives 1 (loading) and any other entry gives 0 (item).
        return arrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }



    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView TitoloLocale, Metri, IndirizzoStrada;
        ImageView Icon;
        View view;
        RelativeLayout rl_item_locale_list;


        /**
         * Resolves the title, distance, address, icon, divider and tap container views once per
         * holder.
         */
        public MyViewHolder(View itemView) {
            super(itemView);


            TitoloLocale = itemView.findViewById(R.id.textView7);
            Metri = itemView.findViewById(R.id.textView9);
            IndirizzoStrada = itemView.findViewById(R.id.textView10);
            Icon = itemView.findViewById(R.id.imageView18);
            view=itemView.findViewById(R.id.view);
            rl_item_locale_list = itemView.findViewById(R.id.rl_item_locale_list);


        }
    }

}
