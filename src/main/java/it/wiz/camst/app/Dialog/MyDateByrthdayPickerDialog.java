/*
 * Date picker dialog that writes the chosen date into a TextView as dd/MM/yyyy and then closes.
 * onCreateDialog opens the picker on today's date with a theme chosen through MethodsForVersion,
 * and dateSetListener formats the result. setTextView must be called before the user picks a date.
 */
package it.wiz.camst.app.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import it.wiz.camst.R;
import it.wiz.camst.app.Engine.MethodsForVersion;

import java.util.Calendar;

public class MyDateByrthdayPickerDialog extends DialogFragment {

    TextView textView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it

        DatePickerDialog dialog = null;

        // The checks run in order and the first true one picks the style; Dialog_Generico covers
        // every other case.
        if (MethodsForVersion.isTavolamica()){
            dialog = new DatePickerDialog(getActivity(), R.style.Dialog_Tavolamica, dateSetListener, year, month, day);
        }else  if (MethodsForVersion.isGustavo()){
            dialog = new DatePickerDialog(getActivity(), R.style.Dialog_Gustavo, dateSetListener, year, month, day);
        }else  if (MethodsForVersion.isCartaOk()){
            dialog = new DatePickerDialog(getActivity(), R.style.Dialog_CartaOk, dateSetListener, year, month, day);
        }else {
            dialog = new DatePickerDialog(getActivity(), R.style.Dialog_Generico, dateSetListener, year, month, day);
        }

        return dialog;
    }

    // the callback received when the user sets the date in the DatePickerDialog; writes it as dd/MM/yyyy

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // Reads the values from the picker view. Day and month below 10 get a leading zero,
            // and the month, which DatePicker counts from zero, is shifted by one: day 5 with
            // month index 2 becomes "05/03/" followed by the year.
            textView.setText(new StringBuilder()
                    .append(view.getDayOfMonth()>9 ? view.getDayOfMonth() : "0" + view.getDayOfMonth())
                    .append("/")
                    .append(view.getMonth()+1>9 ? view.getMonth()+1 : "0" + (view.getMonth()+1))
                    .append("/")
                    .append(view.getYear()).toString());

            dismiss();
        }

    };

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }
}
