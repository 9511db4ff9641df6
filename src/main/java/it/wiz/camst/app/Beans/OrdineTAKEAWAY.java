/*
 * Collects the data of a take-away order step by step through setters, since there is no
 * constructor logic. Every string field stays null until it is set, while the box list starts
 * empty and is returned live, so items added through getArraybox change this order directly.
 */
package it.wiz.camst.app.Beans;

import java.util.ArrayList;

public class OrdineTAKEAWAY {


    private  String localeSelezionato;
    private  String dataprenotazione;
    private  String fasciaOraria;
    private  String note;
    private  String RecapitoTelefonico;
    private  String paymentID;
    private  String DataRitiro;
    /**
     * Kept as a String like the other order values; this class does no number parsing or
     * formatting.
     */
    private  String TotalePagato;
    private  String CodiceEsito;
    private  String paymentMethod;


    /**
     * Initialised here so getArraybox is non-null before any setter call; setArraybox replaces the
     * reference and can set it to null.
     */
    private ArrayList<ItemBoxTakeAway> arraybox = new ArrayList<>();

    public ArrayList<ItemBoxTakeAway> getArraybox() {
        return arraybox;
    }

    public String getCodiceEsito() {
        return CodiceEsito;
    }

    public String getDataRitiro() {
        return DataRitiro;
    }

    public String getDataprenotazione() {
        return dataprenotazione;
    }

    public String getFasciaOraria() {
        return fasciaOraria;
    }

    public String getLocaleSelezionato() {
        return localeSelezionato;
    }

    /**
     * Unlike the other getters, this one never returns null: a null note and an empty note both
     * come back as "". For example, setNote(null) followed by getNote() gives "".
     */
    public String getNote() {

        if(note!=null && !note.isEmpty()) {
            return note;
        }
        else
        {
            return "";
        }
    }

    public String getPaymentID() {
        return paymentID;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getRecapitoTelefonico() {
        return RecapitoTelefonico;
    }

    public String getTotalePagato() {
        return TotalePagato;
    }

    public void setArraybox(ArrayList<ItemBoxTakeAway> arraybox) {
        this.arraybox = arraybox;
    }

    public void setCodiceEsito(String codiceEsito) {
        CodiceEsito = codiceEsito;
    }

    public void setDataRitiro(String dataRitiro) {
        DataRitiro = dataRitiro;
    }

    public void setDataprenotazione(String dataprenotazione) {
        this.dataprenotazione = dataprenotazione;
    }

    public void setFasciaOraria(String fasciaOraria) {
        this.fasciaOraria = fasciaOraria;
    }

    public void setLocaleSelezionato(String localeSelezionato) {
        this.localeSelezionato = localeSelezionato;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPaymentID(String paymentID) {
        this.paymentID = paymentID;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setRecapitoTelefonico(String recapitoTelefonico) {
        RecapitoTelefonico = recapitoTelefonico;
    }

    public void setTotalePagato(String totalePagato) {
        TotalePagato = totalePagato;
    }
}
