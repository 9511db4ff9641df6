/*
 * Base fragment with two shared helpers for take-away screens. One totals the cart by summing the
 * prices in the shared Costanti.CartLunchBox list. The other asks for a phone number in a dialog.
 * A non-empty number is stored on the shared Costanti.ordineEffettuato order and then the
 * payment-method fragment is opened in R.id.frameContent, with the number also passed to it as the
 * "numero" argument.
 */
package it.wiz.camst.app.Fragment;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.ItemBoxTakeAway;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Fragment.TakeAway.Camst_Fragment_ModPagamento;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

public class Camst_Fragment_Base extends Fragment {


    //metodo che calcola il totale del carrello
    public double calcolaTotaleCarrello() {
        // Starts at 0, so an empty cart totals 0. The items are summed in list order as doubles,
        // so for example prices 3.5 and 2.0 give 5.5, with the usual floating-point rounding.
        double total = 0;
        for (ItemBoxTakeAway item : Costanti.CartLunchBox) {
            total = total + item.getPrezzo();
        }
        return total;
    }


    public void popUpRecapitoTelefonico() {
        // The number-only input is prefilled with the logged user's telephone. Because the dialog
        // is not cancelable, only its two buttons close it.
        new MaterialDialog.Builder(getActivity())
                .content(R.string.txt_phone)
                .contentColor(getResources().getColor(R.color.clr_black))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("", Costanti.UtenteLoggato.getTelephone(), false, (dialog, input) -> {

                    String numero = input.toString();
                    // An empty entry only shows a toast; the order and the navigation are left
                    // untouched.
                    if (!numero.isEmpty()) {
                        Costanti.ordineEffettuato.setRecapitoTelefonico(numero);
                        Fragment mod_pag_cont = new Camst_Fragment_ModPagamento();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction transactionModpag = fragmentManager.beginTransaction();
                        Bundle arg = new Bundle();
                        arg.putString("numero", numero);
                        mod_pag_cont.setArguments(arg);
                        transactionModpag.replace(R.id.frameContent, mod_pag_cont);
                        transactionModpag.addToBackStack(null);
                        // The back-stack pop is queued before the commit, so it runs first and
                        // drops the current top entry before the payment fragment replaces the
                        // content.
                        fragmentManager.popBackStack();
                        transactionModpag.commit();
                    } else
                        Toast.makeText(Engine.getContext(), getActivity().getResources().getString(R.string.txt_phone), Toast.LENGTH_LONG).show();
                })
                .positiveText(R.string.invia)
                .negativeText(R.string.bt_annulla).positiveColor(MethodsForVersion.getColorForPositiveButton(getActivity()))
                .negativeColor(MethodsForVersion.getColorForPositiveButton(getActivity()))
                .onNegative((dialog, which) -> {
                    // Cancelling only closes the dialog; no phone number is stored on the order.
                    dialog.dismiss();
                }).cancelable(false)
                .show();


    }


}
