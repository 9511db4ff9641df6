/*
 * Holds a client's branding and display data read from JSON: two logos, two colours, a name, a
 * text and an image URL. A null object gives empty strings for every field, so getters return no
 * null unless setUrlimmagine is given one. The colour getters turn the stored strings into a form
 * that includes an alpha part.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class DettagliCliente
{
	private String PositiveLogo;
	private String NegativeLogo;
	private String Colore1;
	private String Colore2;
	private String Name;
	private String Descrizione;
	private String urlimmagine;

	public DettagliCliente(JSONObject obj)
	{
		if (obj != null)
		{
			PositiveLogo = obj.optString("positiveLogo");
			NegativeLogo = obj.optString("negativeLogo");
			Colore1 = obj.optString("color1");
			Colore2 = obj.optString("color2");
			Name = obj.optString("name");
			Descrizione = obj.optString("text");
			urlimmagine = obj.optString("plateoftheday");
		}
		else
		{
			PositiveLogo = "";
			NegativeLogo = "";
			Colore1 = "";
			Colore2 = "";
			Name = "";
			Descrizione = "";
			urlimmagine = "";
		}
	}

	// colors without an alpha component get a fully opaque "FF" prefix
	public String getColore1()
	{
		// Spaces are removed first, and more than six characters is taken as already carrying
		// alpha; e.g. "12 34 56" becomes "123456", six characters, so "FF123456" is returned,
		// while "80123456" comes back unchanged.
		if (Colore1.replace(" ", "").length() > 6)
			return Colore1.replace(" ", "");
		else
			return "FF" + Colore1.replace(" ", "");
	}

	public String getColore2() {
		// Same rule as getColore1, applied to the second colour.
		if (Colore2.replace(" ", "").length() > 6)
			return Colore2.replace(" ", "");
		else
			return "FF" + Colore2.replace(" ", "");
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public String getName() {
		return Name;
	}

	public String getNegativeLogo() {
		return NegativeLogo;
	}

	public String getPositiveLogo() {
		return PositiveLogo;
	}

	public String getUrlimmagine() {
		return urlimmagine;
	}

	public void setUrlimmagine(String urlimmagine) {
		this.urlimmagine = urlimmagine;
	}
}
