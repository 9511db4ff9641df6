/*
 * Shows a bottom-sheet dialog with four consent checkboxes, keeps their state in four boolean
 * fields and reports its closing to an optional listener. A caller sets initial values with the
 * setters before the view is created, because onCreateView copies the fields into the checkboxes;
 * each checkbox listener then writes back into its field as the user toggles it. The confirm
 * button only dismisses, and onDismiss forwards to the registered listener, which can read the
 * final choices through the isPrivacy getters. The colours of the title, button and boxes depend
 * on MethodsForVersion flags and on the fragment tag.
 */
package it.wiz.camst.app.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import it.wiz.camst.R;
import it.wiz.camst.app.Engine.MethodsForVersion;

public class PrivacyDialogFragment extends BottomSheetDialogFragment {

    /**
     * All four flags start false; they are both the initial checkbox state and the result read
     * after dismissal.
     */
    boolean privacy1 = false, privacy2 = false, privacy3 = false, privacy4 = false;
    /**
     * Optional callback; while it is null, dismissal is simply not reported.
     */
    DialogInterface.OnDismissListener onDismissListener;

    public static PrivacyDialogFragment newInstance() {
        return new PrivacyDialogFragment();
    }
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The base handling runs first, and the listener, when one is set, then receives the same
        // dialog interface.
        super.onDismiss(dialog);
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_privacy_layout, container, false);
        final CheckBox chAccento1 = view.findViewById(R.id.ch_acconsento_1);
        final CheckBox chAccento2 = view.findViewById(R.id.ch_acconsento_2);
        final CheckBox chAccento3 = view.findViewById(R.id.ch_acconsento_3);
        final CheckBox chAccento4 = view.findViewById(R.id.ch_acconsento_4);

        TextView title   = view.findViewById(R.id.textView71);
        TextView confirm  = view.findViewById(R.id.textView72);

        // Boxes are seeded before their change listeners are attached below, so these setChecked
        // calls do not write back into the fields.
        chAccento1.setChecked(isPrivacy1());
        chAccento2.setChecked(isPrivacy2());
        chAccento3.setChecked(isPrivacy3());
        chAccento4.setChecked(isPrivacy4());

        // One colour set is used when isTavolamica holds; otherwise the tag and isCartaOk decide,
        // and with neither the layout's own colours stay.
        if(MethodsForVersion.isTavolamica()) {
            title.setBackgroundColor(getActivity().getResources().getColor(R.color.cl_arancio_scuro));
            confirm.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            chAccento1.setButtonTintList(MethodsForVersion.getArancioScuro());
            chAccento2.setButtonTintList(MethodsForVersion.getArancioScuro());
            chAccento3.setButtonTintList(MethodsForVersion.getArancioScuro());
            chAccento4.setButtonTintList(MethodsForVersion.getArancioScuro());
        }else {
            // getTag() is dereferenced here, so outside Tavolamica the fragment must be shown with
            // a tag; only the "Profilo" tag gets colore2.
            if(getTag().equals("Profilo")){
                title.setBackgroundColor(MethodsForVersion.getColore2());
                confirm.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());
                chAccento1.setButtonTintList(MethodsForVersion.getColore2Dinamically());
                chAccento2.setButtonTintList(MethodsForVersion.getColore2Dinamically());
                chAccento3.setButtonTintList(MethodsForVersion.getColore2Dinamically());
                chAccento4.setButtonTintList(MethodsForVersion.getColore2Dinamically());
            }
            // This check runs after the Profilo block, so when both apply the CartaOk red
            // overrides colore2.
            if(MethodsForVersion.isCartaOk()){
                title.setBackgroundColor(getActivity().getResources().getColor( R.color.cartaok_rosso));
                confirm.setBackgroundTintList(MethodsForVersion.getRossoCartaok());
                chAccento1.setButtonTintList(MethodsForVersion.getRossoCartaok());
                chAccento2.setButtonTintList(MethodsForVersion.getRossoCartaok());
                chAccento3.setButtonTintList(MethodsForVersion.getRossoCartaok());
                chAccento4.setButtonTintList(MethodsForVersion.getRossoCartaok());
            }
        }

        // Each listener keeps its field in step with its box, so the getters still give the user's
        // last choice after the view is gone.
        chAccento1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacy1 = isChecked;
            }
        });
        chAccento2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacy2 = isChecked;
            }
        });
        chAccento3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacy3 = isChecked;
            }
        });
        chAccento4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacy4 = isChecked;
            }
        });
        // Confirm does no validation; the caller collects the choices through the dismiss
        // listener.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    public boolean isPrivacy1() {
        return privacy1;
    }

    public boolean isPrivacy2() {
        return privacy2;
    }

    public boolean isPrivacy3() {
        return privacy3;
    }

    public boolean isPrivacy4() {
        return privacy4;
    }

    /**
     * Replaces any earlier listener; it must be set before dismissal to be notified.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Effective on screen only when called before onCreateView; later calls change the field but
     * not the visible checkbox.
     */
    public void setPrivacy1(boolean privacy1) {
        this.privacy1 = privacy1;
    }

    public void setPrivacy2(boolean privacy2) {
        this.privacy2 = privacy2;
    }

    public void setPrivacy3(boolean privacy3) {
        this.privacy3 = privacy3;
    }

    public void setPrivacy4(boolean privacy4) {
        this.privacy4 = privacy4;
    }
}
