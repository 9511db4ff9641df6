/*
 * Bottom sheet that lists strings supplied by the caller and holds a selected position and string.
 * onCreateView builds a vertical RecyclerView backed by a Recycle_MeseAnno_Adapter, which also
 * receives this dialog, and a tap on textView54 closes the sheet. onDismiss then notifies any
 * listener. The caller passes the strings with setArray before the sheet is shown and can read
 * getPositionSelezionata and getStringaSelezionata when it closes.
 */
package it.wiz.camst.app.Dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import it.wiz.camst.R;
import it.wiz.camst.app.Adapter.Recycle_MeseAnno_Adapter;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

public class FasceMeseDialog extends BottomSheetDialogFragment{

    DialogInterface.OnDismissListener onDismissListener;

    private RecyclerView lista_mesi;
    private Recycle_MeseAnno_Adapter mesi_RecycleAdapter;
    private ArrayList<String> array = new ArrayList<>();
    /**
     * -1 means nothing is selected; within this class only setPositionSelezionata changes it.
     */
    private int positionSelezionata = -1;
    /**
     * Null until setStringaSelezionata is called.
     */
    private String StringaSelezionata;

    public static FasceMeseDialog newInstance() {
        return new FasceMeseDialog();
    }

    // call when the dialog is dismissed
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener!=null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_items, container, false);


        lista_mesi = (RecyclerView) view.findViewById(R.id.rl_recycle);
        lista_mesi.setLayoutManager(new LinearLayoutManager(Engine.getContext()));
        lista_mesi.setHasFixedSize(true);

        view.findViewById(R.id.textView54).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        // The list starts empty rather than null, so this check skips the adapter only after
        // setArray(null).
        if (getArray() != null) {
            // The adapter gets the list returned by getArray together with a reference to this
            // dialog.
            mesi_RecycleAdapter = new Recycle_MeseAnno_Adapter(getArray(), getActivity(), getFragmentManager(), this);
            lista_mesi.setAdapter(mesi_RecycleAdapter);
        }

        return  view;
    }


    public ArrayList<String> getArray() {
        return array;
    }

    public int getPositionSelezionata() {
        return positionSelezionata;
    }

    public String getStringaSelezionata() {
        return StringaSelezionata;
    }

    public void setArray(ArrayList<String> array) {
        this.array = array;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setPositionSelezionata(int positionSelezionata) {
        this.positionSelezionata = positionSelezionata;
    }

    public void setStringaSelezionata(String stringaSelezionata) {
        StringaSelezionata = stringaSelezionata;
    }
}
