/*
 * Pairs a plate family code with a gastronomic-line code, both read from JSON; the line code can
 * be replaced afterwards through its setter.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class CodiciPiatti
{
	private String codice;
	private String gastronomicLinesCode;

	public CodiciPiatti(JSONObject obj)
	{
		// The field is filled from the family-code key, so getCodice returns that code.
		codice = obj.optString("SAPfamilyCode");
		gastronomicLinesCode = obj.optString("gastronomicLinesCode");

	}

	public String getCodice() {
		return codice;
	}

	public String getGastronomicLinesCode() {
		return gastronomicLinesCode;
	}

	public void setGastronomicLinesCode(String gastronomicLinesCode) {
		this.gastronomicLinesCode = gastronomicLinesCode;
	}
}
