/*
 * Shows coupons in one of two row styles, chosen once at construction by isFidelity. One style is
 * a plain coupon with name, description, validity date and a tap area. The other is a fidelity
 * prize that shows its point cost and can be greyed out. onCreateViewHolder and onBindViewHolder
 * read the same flag, so each holder is cast to the type created for it. Taps open a detail
 * fragment through Engine.startFragment, which needs the activity to be a Camst_Activity_Main.
 * Prize rows read Costanti.card, which must be set before binding.
 */
package it.wiz.camst.app.Adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.Coupon;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.app.Fragment.Camst_Fragment_CouponFidelity_dettaglio;
import it.wiz.camst.app.Fragment.Camst_Fragment_Coupon_dettaglio;
import it.wiz.camst.app.Fragment.CartaOk.Camst_Fragment_Fidelity_Dettaglio;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

public class Recycle_Coupon_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity act;
    ArrayList<Coupon> arrayList;
    FragmentManager F_Manager;
    Fragment fragment;
    /**
     * True gives every row the prize layout and holder; false gives every row the plain coupon
     * layout.
     */
    boolean isFidelity;

    public Recycle_Coupon_Adapter(ArrayList<Coupon> arrayList, boolean isFidelity, Activity act, FragmentManager F_Manager, Fragment fragment) {
        this.act = act;
        this.arrayList = arrayList;
        this.F_Manager = F_Manager;
        this.fragment = fragment;
        this.isFidelity = isFidelity;

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // getItemViewType is not overridden, so all rows share one view type and only isFidelity
        // decides the layout.
        if(!isFidelity){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
            return new MyViewHolder(itemView);
        }else{
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_premio_fidelity, parent, false);
            return new MyViewPremioFidelityHolder(itemView);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(!isFidelity) {
            populateItemRows((MyViewHolder) holder, position);
        }else{
            // This overload is chosen by the cast, matching the holder built in onCreateViewHolder
            // for the same flag.
            populateItemRows((MyViewPremioFidelityHolder) holder, position);
        }
    }


    private void populateItemRows(MyViewPremioFidelityHolder holder, final int position) {

        Coupon item_coupon=arrayList.get(position);
        // The label pairs the cost with a singular or plural word: a cost of 1 gives "1 punto" and
        // a cost of 5 gives "5 punti".
        holder.TitoloLocale.setText(item_coupon.getPuntiCoupon()+(((item_coupon.getPuntiCoupon()==1) ? " punto":" punti")));
        holder.Sottotitolo.setText(item_coupon.getDescription());
        MethodsPicasso.LoadImageWithPicasso(item_coupon.getImmagine(),holder.ImgCoupon);
        holder.Sottotitolo.setTextColor(MethodsForVersion.getColore2());
        holder.arrow.setImageTintList(MethodsForVersion.getColore2Dinamically());

        holder.ctrItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points are checked again at tap time, and an equal count is enough. A cost of
                // 100 with 80 points shows the alert; with exactly 100 points the detail opens.
                if(item_coupon.getPuntiCoupon()<=Costanti.card.getPoints()) {
                    Bundle bundle = new Bundle();
                    // The whole Coupon is put under the key "Coupon" as a Serializable for the
                    // detail fragment to read.
                    bundle.putSerializable("Coupon", arrayList.get(position));
                    Engine.startFragment((Camst_Activity_Main) act, new Camst_Fragment_Fidelity_Dettaglio(), bundle);
                }else{
                    Alert.AlertComunicazione(act,"", "Punti insufficienti per usufruire del premio");
                }
            }
        });

        // Both branches set visibility, so a recycled row does not keep the overlay state of its
        // previous item. A cost of 120 with 100 points shows the overlay.
        if(item_coupon.getPuntiCoupon()>Costanti.card.getPoints()){
            holder.ctrDisable.setVisibility(View.VISIBLE);
        }else{
            holder.ctrDisable.setVisibility(View.GONE);

        }




    }
    private void populateItemRows(MyViewHolder holder, final int position) {

        // Binds a plain coupon: the title and divider take colour 2, and the QR area is tinted and
        // made the tap target.
        Coupon item_coupon = arrayList.get(position);
        holder.TitoloLocale.setText(item_coupon.getName());
        holder.Sottotitolo.setText(item_coupon.getDescription());
        holder.TitoloLocale.setTextColor(MethodsForVersion.getColore2());
        holder.viewDivider.setBackgroundColor(MethodsForVersion.getColore2());
        holder.rl_qrcode.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
        holder.rl_qrcode.setOnClickListener(v->{
            Bundle bundle=new Bundle();

            // A fidelity coupon opens its own detail and carries the whole object. Any other
            // coupon is passed as its index in the global Costanti.structListCoupon. indexOf
            // matches by equals and gives -1 when the coupon is not in that list.
            if(arrayList.get(position).isFidelity()){
                bundle.putSerializable("Coupon", arrayList.get(position));
                Engine.startFragment((Camst_Activity_Main) act, new Camst_Fragment_CouponFidelity_dettaglio(), bundle);
            }else {
                bundle.putInt("position", Costanti.structListCoupon.indexOf(arrayList.get(position)));
                Engine.startFragment((Camst_Activity_Main) act, new Camst_Fragment_Coupon_dettaglio(), bundle);
            }
        });
        // The text is the localized validity label, a space, then the coupon's end date converted
        // by MethodsDate.
        holder.Data.setText(act.getString(R.string.validita_coupon ) +" " + MethodsDate.ConvertiGiornoSelezionato(item_coupon.getDataValiditaA()));


        // An empty image string skips the Picasso load.
        if (!item_coupon.getImmagine().equals("")) {
            MethodsPicasso.LoadImageWithPicasso(item_coupon.getImmagine(), holder.ImgCoupon);
        }

        // The image background is brown for Tavolamica and dark orange for every other variant.
        int color = 0;
        if (MethodsForVersion.isTavolamica())
            color = Engine.getContext().getResources().getColor(R.color.cl_marrone);
        else
            color = Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro);

        holder.ImgCoupon.setBackgroundColor(color);


    }

    //************************************************************************************************* ITEM COUNT
    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    //************************************************************************************************* VIEW HOLDED
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView TitoloLocale, Sottotitolo, Data;
        ImageView ImgCoupon;
        RelativeLayout rl_qrcode;
        View viewDivider;


        /**
         * Resolves the plain coupon row's text, image, QR area and divider views once per holder.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            TitoloLocale = itemView.findViewById(R.id.textView23);
            Data = itemView.findViewById(R.id.textView37);
            Sottotitolo = itemView.findViewById(R.id.textView24);
            ImgCoupon = itemView.findViewById(R.id.imageView18);
            rl_qrcode = itemView.findViewById(R.id.rl_qrcode);
            viewDivider = itemView.findViewById(R.id.top_view);
        }

    }

    /**
     * Holds a prize row: ctrItem takes the tap, and ctrDisable is the overlay shown when the
     * card's points are below the prize cost.
     */
    public static class MyViewPremioFidelityHolder extends RecyclerView.ViewHolder{

        TextView TitoloLocale, Sottotitolo;
        ImageView ImgCoupon;

        ConstraintLayout ctrItem, ctrDisable;
        ImageView arrow;

        public MyViewPremioFidelityHolder(View itemView) {
            super(itemView);

            TitoloLocale = itemView.findViewById(R.id.textView127);
            Sottotitolo = itemView.findViewById(R.id.textView130);
            ImgCoupon = itemView.findViewById(R.id.imageView65);
            ctrItem = itemView.findViewById(R.id.ctr_item);
            arrow = itemView.findViewById(R.id.imageView66);
            ctrDisable= itemView.findViewById(R.id.ctr_disabled);


        }
    }

}
