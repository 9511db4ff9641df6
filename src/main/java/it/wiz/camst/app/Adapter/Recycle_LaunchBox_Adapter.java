/*
 * Lists lunch boxes with title, composition and price, and gives each row two actions. A tap on
 * the row replaces frameContent with Camst_Fragment_Item_boxLunch for that position and adds it to
 * the back stack. A tap on the cart icon appends the box to the global Costanti.CartLunchBox and
 * asks the owning Camst_Fragment_ElencoBox to refresh its cart badge. Icon and price colours
 * depend on the app variant that MethodsForVersion reports. The detail fragment receives only the
 * position index, not the box itself.
 */
package it.wiz.camst.app.Adapter;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.ItemBoxTakeAway;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Fragment.TakeAway.Camst_Fragment_ElencoBox;
import it.wiz.camst.app.Fragment.TakeAway.Camst_Fragment_Item_boxLunch;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

public class Recycle_LaunchBox_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity act;
    ArrayList<ItemBoxTakeAway> arrayList;
    FragmentManager F_Manager;
    /**
     * The list fragment whose cart badge is refreshed after each add.
     */
    Camst_Fragment_ElencoBox fragment;
    public Recycle_LaunchBox_Adapter(ArrayList<ItemBoxTakeAway> arrayList, Activity act, FragmentManager F_Manager, Camst_Fragment_ElencoBox fragment) {
        this.act = act;
        this.arrayList = arrayList;
        this.F_Manager = F_Manager;
        this.fragment = fragment;

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_boxlaunch, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItemRows((MyViewHolder) holder, position);
    }


    private void populateItemRows(MyViewHolder holder, final int position) {

        ItemBoxTakeAway item_box=arrayList.get(position);
        holder.NomeBox.setText(item_box.getTitolo());
        holder.Desc.setText(item_box.getComposizione());
        // Formats to two decimals and then turns any comma into a dot, so 4.5 shows as "4.50"
        // whatever the locale's decimal separator.
        holder.Prezzo.setText(String.format("%.2f", item_box.getPrezzo()).replace(",","."));
        // The single empty state set matches every view state, so the tint is the same in all
        // states. Color.parseColor throws IllegalArgumentException if Costanti.ColoreTakeAway is
        // not a valid colour string, and the tint is built on every bind.
        ColorStateList colorStateList= new ColorStateList(
                new int[][]{new int[]{}},
                new int[]{
                       Color.parseColor(Costanti.ColoreTakeAway)
              }
        );

        // Tavolamica tints the price and both icons dark orange.
        if(MethodsForVersion.isTavolamica()) {
            holder.Prezzo.setTextColor(MethodsForVersion.getArancioScuro());
            holder.img_info.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            holder.img_carrello.setBackgroundTintList(MethodsForVersion.getArancioScuro());
        }

        // This runs after the Tavolamica block, so if both checks are true the icons end up in the
        // take-away colour and the price stays dark orange.
        if(MethodsForVersion.isCanteenBox()){
            holder.img_info.setBackgroundTintList(colorStateList);
            holder.img_carrello.setBackgroundTintList(colorStateList);
        }


        // The local named fragment hides the field inside this lambda; the field still points to
        // the list fragment that the cart button uses.
        holder.rl_item_locale_list.setOnClickListener(v -> {
            Fragment fragment;
            fragment = new Camst_Fragment_Item_boxLunch();
            FragmentManager fm = F_Manager;

            Bundle b = new Bundle();
            // Only the index is sent, under the key "position".
            b.putInt("position", position);
            fragment.setArguments(b);

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frameContent, fragment);
            // Putting the transaction on the back stack lets Back return to this list after the
            // replace.
            ft.addToBackStack(null);
            ft.commit();
        });


        holder.img_carrello.setOnClickListener(v ->{
            Toast.makeText(Engine.getContext(), act.getResources().getString(R.string.add_box), Toast.LENGTH_SHORT).show();
            // The same object reference is appended each time, so two taps put the box in the cart
            // twice.
            Costanti.CartLunchBox.add(arrayList.get(position));
            // The badge is refreshed after the add so it counts the box just appended.
            fragment.InitCarrelloBadge();
        });



    }


    //************************************************************************************************* ITEM COUNT
    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    //************************************************************************************************* VIEW HOLDED
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_item_locale_list;
        TextView NomeBox, Desc, Prezzo ;
        ImageView img_carrello, img_info;
        View viewDivider;

        /**
         * Resolves the row container, text views and both icon views once per holder.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            rl_item_locale_list = itemView.findViewById(R.id.rl_item_locale_list);
            NomeBox = itemView.findViewById(R.id.nomebox);
            Desc = itemView.findViewById(R.id.desc_box);
            Prezzo = itemView.findViewById(R.id.prezzo_box);
            img_carrello = itemView.findViewById(R.id.imageView31);
            img_info = itemView.findViewById(R.id.imageView29);
            viewDivider = itemView.findViewById(R.id.view);
        }
    }

}
