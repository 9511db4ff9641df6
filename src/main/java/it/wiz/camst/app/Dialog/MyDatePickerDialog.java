/*
 * Lets the inherited birthday picker build the dialog, then narrows its range: the minimum is
 * midnight today, and for the menu the maximum is set as well.
 */
package it.wiz.camst.app.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Date picker for the menu and take-away bookings: the birthday picker with no date before
 * today, and for the menu none after today + 9, the last day a menu is looked for
 * (MethodsDate.CercaDataDisponibile).
 */
public class MyDatePickerDialog extends MyDateByrthdayPickerDialog {

    /**
     * Read only in onCreateDialog, so setTakeAway must be called before the dialog is shown.
     */
    boolean takeAway;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = (DatePickerDialog) super.onCreateDialog(savedInstanceState);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        dialog.getDatePicker().setMinDate(day.getTimeInMillis());
        if (!takeAway) {
            day.add(Calendar.DAY_OF_MONTH, 10);
            // The maximum is midnight of today + 10 minus one millisecond. For example, opened on
            // the 1st, the picker allows the 1st through the 10th, and the 11th is excluded.
            dialog.getDatePicker().setMaxDate(day.getTimeInMillis() - 1);
        }
        return dialog;
    }

    public void setTakeAway(boolean takeAway) {
        this.takeAway = takeAway;
    }
}
