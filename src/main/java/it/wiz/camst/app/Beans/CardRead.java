/*
 * Copies a card reading from a JSON object into fields that have getters. Missing numeric keys
 * read as 0 and missing string keys as empty strings. The fidelity flag is the only field that can
 * change after construction, through its setter.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class CardRead
{
	private String CCircuito;
	private int CreditC;
	private int CreditS;
	private int CreditT;
	private int CreditV;
	private int DayUsed;
	private String EntryDate;
	private int Fido;
	private String FreshMan;
	private String CodiceTessera;
	private int MovNr;
	private int Points;
	private String Role;
	private boolean fidelityActived;

	public CardRead(JSONObject data)
	{
		CCircuito = data.optString("CCircuito");
		CreditC = data.optInt("CreditC");
		CreditS = data.optInt("CreditS");
		CreditT = data.optInt("CreditT");
		CreditV = data.optInt("CreditV");
		DayUsed = data.optInt("DayUsed");
		EntryDate = data.optString("EntryDate");
		Fido = data.optInt("Fido");
		FreshMan = data.optString("FreshMan");
		// The card number comes from the "FreshNr" key, not from a key named after the field.
		CodiceTessera = data.optString("FreshNr");
		MovNr = data.optInt("MovNr");
		Points = data.optInt("Points");
		Role = data.optString("Role");
		// Any non-zero PointsHandling turns the fidelity flag on: 1 or 2 give true, while 0 or a
		// missing key give false.
		fidelityActived = data.optInt("PointsHandling") != 0;
	}

	public String getCCircuito() {
		return CCircuito;
	}

	public String getCodiceTessera()
	{
		return CodiceTessera;
	}

	public int getCreditC() {
		return CreditC;
	}

	public int getCreditS() {
		return CreditS;
	}

	public int getCreditT() {
		return CreditT;
	}

	public int getCreditV() {
		return CreditV;
	}

	public int getDayUsed() {
		return DayUsed;
	}

	public String getEntryDate() {
		return EntryDate;
	}

	public int getFido() {
		return Fido;
	}

	public String getFreshMan() {
		return FreshMan;
	}

	public int getMovNr() {
		return MovNr;
	}

	public int getPoints() {
		return Points;
	}

	public String getRole() {
		return Role;
	}

	public boolean isFidelityActived()
	{
		return fidelityActived;
	}

	public void setFidelityActived(boolean fidelityActived) {
		this.fidelityActived = fidelityActived;
	}
}
