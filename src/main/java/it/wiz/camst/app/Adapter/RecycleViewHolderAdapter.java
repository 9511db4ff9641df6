/*
 * Defines the three ViewHolder classes used by RecycleAdapter, one for each kind of row. Each
 * looks up its child views once in its constructor, and RecycleBindViewHolderAdapter, in the same
 * package, then reads and writes the package-visible fields directly on every bind.
 */
package it.wiz.camst.app.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;

public class RecycleViewHolderAdapter {
    /**
     * Holds the views of the item_news layout: date, title, subtitle, image and the divider that
     * takes colore2.
     */
    static class NewsMyViewHolder extends RecyclerView.ViewHolder {
        TextView Data, TitoloLocale, Sottotitolo;
        ImageView Img_News;
        View viewDivider;

        public NewsMyViewHolder(View itemView) {
            super(itemView);
            TitoloLocale = (TextView) itemView.findViewById(R.id.textView23);
            Data = (TextView) itemView.findViewById(R.id.textView22);
            Sottotitolo = (TextView) itemView.findViewById(R.id.textView24);
            Img_News = (ImageView) itemView.findViewById(R.id.imageView18);
            viewDivider = itemView.findViewById(R.id.top_view);
        }
    }

    /**
     * Shared by item_moviments_layout and item_moviments_new_layout; findViewById returns null for
     * an id absent from a layout, so each binder must touch only views its layout has, and
     * populateItemRowsMov uses only data, TipologiaMovimento and Amount.
     */
    static class MovementsMyViewHolder extends RecyclerView.ViewHolder {
        TextView data, TipologiaMovimento, Amount, labelConvenzione, valueConvenzione, labelScarico,
                valueScarico, labelBonus, valueBonus;
        ImageView arrow;
        /**
         * Row container that receives the click listener opening the movement detail.
         */
        ConstraintLayout rl;

        public MovementsMyViewHolder(View itemView) {
            super(itemView);
            data = (TextView) itemView.findViewById(R.id.textView99);
            TipologiaMovimento = (TextView) itemView.findViewById(R.id.textView100);
            Amount = (TextView) itemView.findViewById(R.id.textView101);
            labelConvenzione = (TextView) itemView.findViewById(R.id.textView_convenzione);
            valueConvenzione = (TextView) itemView.findViewById(R.id.value_convenzione);
            labelScarico = (TextView) itemView.findViewById(R.id.textView_scarico);
            valueScarico = (TextView) itemView.findViewById(R.id.value_scarico);
            labelBonus = (TextView) itemView.findViewById(R.id.textView_bonus_altri);
            valueBonus = (TextView) itemView.findViewById(R.id.value_bonus_altri);
            arrow = (ImageView) itemView.findViewById(R.id.imageView54);
            rl = (ConstraintLayout) itemView.findViewById(R.id.rl);
        }
    }

    /**
     * Holds the quantity, description and amount cells of a receipt detail row, which the binder
     * switches between bold and regular.
     */
    static class DetailsMovementsMyViewHolder extends RecyclerView.ViewHolder{
        TextView quantita, nome, Importo;
        ConstraintLayout rl;

        public DetailsMovementsMyViewHolder(View itemView) {
            super(itemView);
            quantita = (TextView) itemView.findViewById(R.id.textView122);
            nome = (TextView) itemView.findViewById(R.id.textView123);
            Importo = (TextView) itemView.findViewById(R.id.textView124);
            rl = (ConstraintLayout) itemView.findViewById(R.id.rl);
        }
    }
}
