/*
 * Static date helpers that swap year-first and day-first date strings, format dates for display,
 * compare dates and times against the device clock, and build month and year lists for pickers.
 * Dates move around mostly as "yyyy-MM-dd" strings, and several comparisons use
 * getStringDataOdierna(0) as today's reference. The time window check reads the first entry of the
 * shared Costanti.structListHoursTakeAway list. Display names switch to a Spanish locale whenever
 * MethodsForVersion.isFoodTalent() is true. enableLoginMercurio reads the shared
 * Engine.PACKAGE_NAME and fills it from the application context on first use.
 */
package it.wiz.camst.app.Engine;

import it.wiz.camst.app.Beans.OrariTakeAway;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class MethodsDate {

    /**
     * Uses the device's local hour, so 14:59 gives "0" and 15:00 gives "1"; the result is a string
     * flag, not a date.
     */
    public static String getDataAfter15() {
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.HOUR_OF_DAY) >= 15) {
            return "1";
        } else {
            return "0";
        }
    }

    //transito come arriva yyyy-MM-dd lo converto con dd-MM-yyyy
    public static String ConvertiData(String data_request) {

        // Splitting on "/" first and falling back to "-" accepts either separator; a string with
        // neither separator gives a single part both times.
        String[] giorno_mese_anno_bar = data_request.split("/");

        if (giorno_mese_anno_bar.length < 2) {
            giorno_mese_anno_bar = data_request.split("-");
        }

        // Only a four-character first part counts as a year: "2017/02/01" becomes "01-02-2017",
        // always joined with dashes, while "01-02-2017" comes back unchanged. A four-character
        // first part with fewer than three parts throws ArrayIndexOutOfBoundsException.
        if (giorno_mese_anno_bar[0].length() == 4)
            return giorno_mese_anno_bar[2] + "-" + giorno_mese_anno_bar[1] + "-" + giorno_mese_anno_bar[0];
        else
            return data_request;

    }

    //transito come arriva yyyy-MM-dd lo converto con dd-MM-yyyy
    public static String ConvertiDataOrdini(String data_request) {

        // Everything after the first space is dropped, so "2017-02-01 15:30:00" is converted as
        // "2017-02-01" and gives "01-02-2017".
        String data = data_request.split(" ")[0];

        String[] giorno_mese_anno_bar = data.split("/");

        if (giorno_mese_anno_bar.length < 2) {
            giorno_mese_anno_bar = data.split("-");
        }

        // Same year-first test as ConvertiData; a day-first input is returned without its time
        // part rather than as given.
        if (giorno_mese_anno_bar[0].length() == 4)
            return giorno_mese_anno_bar[2] + "-" + giorno_mese_anno_bar[1] + "-" + giorno_mese_anno_bar[0];
        else
            return data;

    }

    //transito come arriva dd-MM-yyyy lo converto con yyyy-MM-dd
    public static String ConvertiDataReverse(String data_request) {

        String[] giorno_mese_anno_bar = data_request.split("/");

        if (giorno_mese_anno_bar.length < 2) {
            giorno_mese_anno_bar = data_request.split("-");
        }

        // The reverse test keys on a two-character first part: "01/02/2017" becomes "2017-02-01",
        // while a year-first input is returned unchanged.
        if (giorno_mese_anno_bar[0].length() == 2)
            return giorno_mese_anno_bar[2] + "-" + giorno_mese_anno_bar[1] + "-" + giorno_mese_anno_bar[0];
        else
            return data_request;

    }

    /**
     * Parses "yyyy-MM-dd" and builds "weekday day month year" from long names in the default
     * locale, with the day not zero-padded; an unparsable string returns null after printing the
     * stack trace.
     */
    public static String ConvertiGiornoSelezionato(String data_request) {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat sdf_prenotazione;
        sdf_prenotazione = new SimpleDateFormat("yyyy-MM-dd");
        try {
            c.setTime(sdf_prenotazione.parse(data_request));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        String giorno_settimana = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        String mese = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

        // For isFoodTalent builds, Spanish names replace the default-locale ones; the day and year
        // numbers are unaffected.
        if (MethodsForVersion.isFoodTalent()) {
            giorno_settimana = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("es", "ES"));
            mese = c.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("es", "ES"));
        }

        String data_x_visua = giorno_settimana + " " + c.get(Calendar.DATE) + " " + mese + " " + c.get(Calendar.YEAR);

        return data_x_visua;

    }

    /**
     * Same output as ConvertiGiornoSelezionato(String), but the input must be day-first
     * "dd-MM-yyyy".
     */
    public static String ConvertiGiornoSelezionatoReverse(String data_request) {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat sdf_prenotazione;
        sdf_prenotazione = new SimpleDateFormat("dd-MM-yyyy");
        try {
            c.setTime(sdf_prenotazione.parse(data_request));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        String giorno_settimana = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        String mese = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

        if (MethodsForVersion.isFoodTalent()) {
            giorno_settimana = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("es", "ES"));
            mese = c.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("es", "ES"));
        }

        String data_x_visua = giorno_settimana + " " + c.get(Calendar.DATE) + " " + mese + " " + c.get(Calendar.YEAR);

        return data_x_visua;

    }


    /**
     * Formats a Calendar the caller already holds as "day month year" with no weekday; only the
     * month name depends on the locale.
     */
    public static String ConvertiGiornoSelezionato(Calendar c) {
        String mese = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        if (MethodsForVersion.isFoodTalent()) {
            mese = c.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("es", "ES"));
        }
        String data_x_visua = c.get(Calendar.DATE) + " " + mese + " " + c.get(Calendar.YEAR);

        return data_x_visua;

    }


    /**
     * True for five package names. The first call may fill Engine.PACKAGE_NAME from
     * Engine.getContext(), so the context must be set by then.
     */
    public static boolean enableLoginMercurio() {

        if (Engine.PACKAGE_NAME == null)
            Engine.PACKAGE_NAME = Engine.getContext().getApplicationContext().getPackageName();

        if (Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_GUSTAVO))
            return true;

        if (Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_MULTIBRAND))
            return true;

        if (Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_TEST))
            return true;

        if (Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_TAVOLOAMICA))
            return true;

        if (Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_CARTAOK))
            return true;

        return false;
    }

    /**
     * Checks the JSON key for today plus i days and recurses with i + 1 until a key maps to an
     * object. Started at 0, it tries offsets 0 through 9 and returns null when none matches.
     */
    public static String CercaDataDisponibile(JSONObject json, int i) {
        if (json.optJSONObject(getStringDataOdierna(i)) != null) {
            return getStringDataOdierna(i);
        } else {
            //controllo il caso che non sono presenti prenotazioni nei prossimi 10 gg.
            if (i == 9)
                return null;
            else
                return CercaDataDisponibile(json, i + 1);
        }
    }

    /**
     * Both dates are parsed at midnight, so only the day counts. The result is true only when the
     * selected date is before today; today, a later date or an unparsable string all give false.
     */
    public static boolean checkIfDataRitiroScaduta(String data_selezionata) {
        Date da = null;

        SimpleDateFormat sdfnew = new SimpleDateFormat("yyyy-MM-dd");

        try {

            da = new SimpleDateFormat("yyyy-MM-dd").parse(data_selezionata);
            Date dOggi = new SimpleDateFormat("yyyy-MM-dd").parse(getStringDataOdierna(0));

            if (dOggi.equals(da)) {
                return false;
            }

            if (dOggi.before(da)) {
                return false;
            } else {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Three-way result: 0 for today, -1 for a future date, 1 for a past date. A parse failure also
     * gives 1, so callers cannot tell it apart from a past date.
     */
    public static int checkDataRitiro(String data_selezionata) {
        Date da = null;

        SimpleDateFormat sdfnew = new SimpleDateFormat("yyyy-MM-dd");

        try {

            da = sdfnew.parse(data_selezionata);
            Date dOggi = sdfnew.parse(getStringDataOdierna(0));

            if (dOggi.equals(da)) {
                return 0;
            }

            if (dOggi.before(da)) {
                return -1;
            } else {
                return 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * MONTH is zero-based, hence the + 1. Month and day are padded to two digits by hand.
     * Calendar.add rolls over month and year, so adding 1 on a month's last day gives day "01" of
     * the next month.
     */
    public static String getStringDataOdierna(int day) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, day);

        String mdY = cal.get(Calendar.YEAR) + "-" + ((cal.get(Calendar.MONTH) + 1) > 9 ? (cal.get(Calendar.MONTH) + 1) : ("0" + (cal.get(Calendar.MONTH) + 1))) + "-" + (cal.get(Calendar.DAY_OF_MONTH) > 9 ? cal.get(Calendar.DAY_OF_MONTH) : ("0" + cal.get(Calendar.DAY_OF_MONTH)));
        return mdY;
    }


    /**
     * Accepts any SimpleDateFormat pattern and formats it with the Italian locale, so name
     * patterns such as "EEEE" or "MMMM" produce Italian words.
     */
    public static String getNewStringFormat(String format, int day) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, day);
        SimpleDateFormat output = new SimpleDateFormat(format, Locale.ITALIAN);
        return output.format(cal.getTime());
    }

    /**
     * Today as "dd/MM/yyyy", with the same manual padding and no day offset.
     */
    public static String getStringDataOdiernaV1() {
        Calendar cal = Calendar.getInstance();
        String mdY = ((cal.get(Calendar.DAY_OF_MONTH) > 9) ? cal.get(Calendar.DAY_OF_MONTH) : ("0" + cal.get(Calendar.DAY_OF_MONTH))) + "/" + ((cal.get(Calendar.MONTH) + 1) > 9 ? (cal.get(Calendar.MONTH) + 1) : ("0" + (cal.get(Calendar.MONTH) + 1))) + "/" + cal.get(Calendar.YEAR);
        return mdY;
    }

    /**
     * Returns today's "yyyy-MM-dd" only when the current "HH:mm" lies strictly between the booking
     * start and end of the first take-away entry; a time equal to either bound gives null. The
     * string comparison is lexicographic, which orders zero-padded 24-hour times correctly:
     * "11:30" falls between "10:00" and "14:00".
     */
    public static String CompareDate() {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        if (findOrariTakeAway() == null) {
            return null;
        }

        String orazione = sdf.format(Calendar.getInstance().getTime());

        String orario_fine = findOrariTakeAway().getOraFinePrenotazione();
        String orario_inizio = findOrariTakeAway().getOraInizioPrenotazione();

        if (orazione.compareTo(orario_fine) < 0 && orazione.compareTo(orario_inizio) > 0) {
            return getStringDataOdierna(0);
        } else {
            return null;
        }
    }

    /**
     * Both values are parsed with "HH:mm", so only the time of day is compared. The result is true
     * when the given time is strictly later than now, and false when it is equal, earlier or
     * unparsable.
     */
    public static boolean CompareDate(String orario_passato) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        String orazione = sdf.format(Calendar.getInstance().getTime());

        try {
            Date data_attuale = sdf.parse(orazione);
            Date data_passata = sdf.parse(orario_passato);

            if (data_passata.after(data_attuale))
                return true;

        } catch (ParseException e) {
            return false;
        }

        return false;
    }

    /**
     * Inclusive on both ends: true on the start day, on the end day, or strictly between them. All
     * three values are parsed at midnight. If the start is after the end, only an exact match on
     * either day returns true.
     */
    public static boolean CompareDatePromozioni(String data_inizio, String data_fine) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String orazione = sdf.format(Calendar.getInstance().getTime());

        try {
            Date data_attuale = sdf.parse(orazione);
            Date data_start = sdf.parse(data_inizio);
            Date data_end = sdf.parse(data_fine);

            if (data_attuale.equals(data_start)) {
                return true;
            }

            if (data_attuale.equals(data_end)) {
                return true;
            }

            if (data_attuale.after(data_start) && data_attuale.before(data_end)) {
                return true;
            }

        } catch (ParseException e) {
            return false;
        }

        return false;
    }

    /**
     * Returns the first element of the shared list, or null when the list is null or empty; the
     * loop body returns on its first pass, so later entries are never read.
     */
    public static OrariTakeAway findOrariTakeAway() {

        //cerco l'oggetto
        if (Costanti.structListHoursTakeAway == null || Costanti.structListHoursTakeAway.isEmpty()) {
            return null;
        }

        Iterator<OrariTakeAway> iterator_prodotto = Costanti.structListHoursTakeAway.iterator();
        while (iterator_prodotto.hasNext()) {
            return iterator_prodotto.next();
        }
        return null;
    }


    /**
     * A slash date "dd/MM/yyyy" becomes "yyyy-MM-dd". A dash date with a space-separated time
     * becomes "dd/MM/yyyy HH:mm" with the seconds dropped, and a dash date without a time is
     * reversed with dashes. Input with neither separator, or with other than three parts, comes
     * back unchanged.
     */
    public static String replaceFormatDate(String data) {
        String result = data;

        if (data.contains("/")) {

            String array[] = data.split("/");

            if (array.length == 3) {
                result = array[2] + "-" + array[1] + "-" + array[0];
            } else {
                return data;
            }
        } else {
            if (data.contains("-")) {
                //converto da 2017-02-01 15:30:00 a 01/02/2017 15:30

                String array[] = data.split("-");

                if (array.length == 3) {

                    String array1[] = array[2].split(" ");

                    if (array1.length == 2) {

                        String giorno = array1[0];
                        // The time needs at least "HH:mm"; a time with no colon throws
                        // ArrayIndexOutOfBoundsException at the minute split.
                        String ora = array1[1].split(":")[0];
                        String minuto = array1[1].split(":")[1];

                        result = giorno + "/" + array[1] + "/" + array[0] + " " + ora + ":" + minuto;
                    } else {
                        result = array[2] + "-" + array[1] + "-" + array[0];
                    }

                } else {
                    return data;
                }

            }
        }


        return result;

    }

    /**
     * Italian month names in calendar order, so each list index equals the matching Calendar.MONTH
     * value (0 is January).
     */
    public static ArrayList<String> getMesi(){
        ArrayList<String> mesi = new ArrayList<>();

        mesi.add("Gennaio");
        mesi.add("Febbraio");
        mesi.add("Marzo");
        mesi.add("Aprile");
        mesi.add("Maggio");
        mesi.add("Giugno");
        mesi.add("Luglio");
        mesi.add("Agosto");
        mesi.add("Settembre");
        mesi.add("Ottobre");
        mesi.add("Novembre");
        mesi.add("Dicembre");

        return mesi;

    }

    /**
     * Ten year strings, starting with the current year and counting up, e.g. the current year
     * followed by the next nine.
     */
    public static ArrayList<String> getAnni(){

        int anno_attuale = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<String> anni = new ArrayList<>();

        for(int i=0;i<10;i++){
            anni.add((anno_attuale + i) + "");
        }

        return anni;
    }



}
