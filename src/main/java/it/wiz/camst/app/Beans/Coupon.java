/*
 * Holds a coupon either read from a JSON object or created empty through the no-arg constructor
 * and then filled in through setters. Both validity bounds pass through ConvertStringToDate, so
 * after JSON construction neither date is null. Implementing Serializable lets a whole Coupon be
 * passed in serialized form, and its Calendar fields are serializable too.
 */
package it.wiz.camst.app.Beans;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class Coupon implements Serializable
{
	private String campaignCode;
	private String Name;
	private String Description;
	private boolean Fidelity;
	private int PuntiCoupon;
	private Calendar DataValiditaDa;
	private Calendar DataValiditaA;
	private String Immagine;
	private String Uuid;

	public Coupon(JSONObject obj)
	{
		campaignCode = obj.optString("campaignCode");
		Name = obj.optString("name");
		Description = obj.optString("description");
		Immagine = obj.optString("image");
		Fidelity = obj.optBoolean("fidelity");
		// The points threshold comes from "threshold"; a missing key gives 0.
		PuntiCoupon = obj.optInt("threshold");
		DataValiditaDa = ConvertStringToDate(obj.optString("validFromDate"));
		DataValiditaA = ConvertStringToDate(obj.optString("validToDate"));
		// The UUID is never read from JSON; it starts empty and is only changed through setUuid.
		Uuid = "";
	}

	/**
	 * Leaves every field at its default (null, false or 0) for callers that fill the coupon
	 * through setters.
	 */
	public Coupon() {

	}

	// on a parse failure the current date is returned
	public Calendar ConvertStringToDate(String data)
	{
		// A missing date key reaches here as the empty string from optString, which fails to
		// parse, so that bound keeps this starting instant.
		Calendar calendar = Calendar.getInstance();

		try
		{
			SimpleDateFormat format1;

			format1= new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);

			// A successful parse sets the calendar to midnight of that day in the default time
			// zone; only the start of the string has to match yyyy-MM-dd, because DateFormat.parse
			// ignores trailing text.
			calendar.setTime(format1.parse(data));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return calendar;
	}

	public String getCampaignCode() {
		return campaignCode;
	}

	public Calendar getDataValiditaA() {
		return DataValiditaA;
	}

	public Calendar getDataValiditaDa() {
		return DataValiditaDa;
	}

	public String getDescription() {
		return Description;
	}

	public String getImmagine() {
		return Immagine;
	}

	public String getName() {
		return Name;
	}

	public int getPuntiCoupon() {
		return PuntiCoupon;
	}

	public String getUuid() {
		return Uuid;
	}

	public boolean isFidelity() {
		return Fidelity;
	}

	public void setCampaignCode(String campaignCode) {
		this.campaignCode = campaignCode;
	}

	public void setDataValiditaA(Calendar dataValiditaA) {
		DataValiditaA = dataValiditaA;
	}

	public void setDataValiditaDa(Calendar dataValiditaDa) {
		DataValiditaDa = dataValiditaDa;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setFidelity(boolean fidelity) {
		Fidelity = fidelity;
	}

	public void setImmagine(String immagine) {
		Immagine = immagine;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setPuntiCoupon(int puntiCoupon) {
		PuntiCoupon = puntiCoupon;
	}

	public void setUuid(String uuid) {
		Uuid = uuid;
	}
}
