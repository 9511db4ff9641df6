/*
 * Shows a list of strings as rows of alternating colour and, when a row is tapped, hands that
 * row's text and position to the given FasceMeseDialog and dismisses it. onCreateViewHolder
 * inflates one row layout per holder, and onBindViewHolder casts the holder and delegates to
 * populateItemRows. populateItemRows colours the row by position parity, fills in the text and
 * attaches the click listener. The list passed to the constructor is held by reference, so it must
 * be non-null and any changes to it show after the adapter is notified.
 */
package it.wiz.camst.app.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Dialog.FasceMeseDialog;

import java.util.ArrayList;

public class Recycle_MeseAnno_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Overwritten on every bind, so it only holds the text of the last row bound; the click
     * handler therefore reads the text back from the row's own TextView.
     */
    String item;
    Activity act;
    ViewGroup viewGroup;
    ArrayList<String> arrayList;
    FragmentManager F_Manager;
    FasceMeseDialog dialog;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView testo;

        public MyViewHolder(View itemView) {
            super(itemView);

            testo = (TextView) itemView.findViewById(R.id.txt_title);

        }
    }

    public Recycle_MeseAnno_Adapter(ArrayList<String> arrayList, Activity act, FragmentManager F_Manager, FasceMeseDialog dialog)
    {
        this.act = act;
        this.arrayList = arrayList;
        this.F_Manager = F_Manager;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        viewGroup = parent;

        View itemLayoutView1 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fasce_orarie, parent, false);
        MyViewHolder vh = new MyViewHolder(itemLayoutView1);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        MyViewHolder vh = (MyViewHolder) holder;
        populateItemRows(vh, position);
    }

    private void populateItemRows(MyViewHolder viewHolder, final int position)
    {

        item = arrayList.get(position);

        // alternate row background colors
        if (position % 2 == 0) {
            viewHolder.testo.setBackgroundColor(act.getResources().getColor(R.color.cl_grigio));
        } else {
            viewHolder.testo.setBackgroundColor(act.getResources().getColor(R.color.clr_white));
        }


        if (item != null)
        {
            viewHolder.testo.setText(item);

            // Only non-null entries get a listener; position is captured at bind time, so the
            // index handed to the dialog is the one the row had when it was last bound.
            viewHolder.testo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selection is stored on the dialog before dismissing it, so both values
                    // are already set when the dialog closes.
                    dialog.setStringaSelezionata(viewHolder.testo.getText().toString());
                    dialog.setPositionSelezionata(position);
                    dialog.dismiss();

                }
            });

        }

    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

}
