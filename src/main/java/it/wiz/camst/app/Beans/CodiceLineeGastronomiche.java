/*
 * Wraps the gastronomic-line code read from a JSON object; a missing key gives an empty string.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class CodiceLineeGastronomiche
{
	private String Codice;

	public CodiceLineeGastronomiche(JSONObject obj)
	{
		Codice = obj.optString("gastronomicLinesCode");

	}


	public String getCodice() {
		return Codice;
	}
}
