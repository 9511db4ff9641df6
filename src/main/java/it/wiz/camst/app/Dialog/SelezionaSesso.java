/*
 * Gender picker: the tapped row's index lands in Position, and the caller's listener, run from
 * onDismiss, reads it through getIndexSesso once the dialog has closed.
 */
package it.wiz.camst.app.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import it.wiz.camst.R;
import it.wiz.camst.utils.Costanti;

/**
 * Lists the gender labels of Costanti.SceltaSesso. Tapping a row stores its index and dismisses
 * the dialog.
 */
public class SelezionaSesso extends DialogFragment {

    DialogInterface.OnDismissListener onDismissListener;
    /**
     * 0 no answer, 1 male, 2 female. Stays 0 if the dialog is dismissed without a tap.
     */
    int Position = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.sesso)
                .setItems(Costanti.SceltaSesso.toArray(new String[0]), (dialog, which) -> Position = which)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismissal handling runs first; the caller's listener is then called,
        // only if one was set.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public int getIndexSesso() {
        return Position;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
