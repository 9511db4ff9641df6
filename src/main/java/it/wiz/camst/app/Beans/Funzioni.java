/*
 * Holds feature flags and related texts read from a JSON object: card, allergens, personal QR
 * code, survey popup and card refills, plus a hash code string and a message for disabled refills.
 * A null object sets every flag to false and both strings to empty. A non-null object with missing
 * keys gives the same values through optBoolean and optString. The hash code, message, survey and
 * refill values can be changed later through setters, while the card, allergen and QR code flags
 * are fixed at construction.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class Funzioni
{
	private boolean CartaOK;
	private boolean Allergeni;
	private boolean personalQRcode;

	private String hashCode;

	private boolean popupSurveyMonkey;
	private boolean okCardRefills;
	private String disabledOkCardRefillsMessage;

	public Funzioni(JSONObject data)
	{

		if (data != null)
		{
			CartaOK = data.optBoolean("cartaOK");
			Allergeni = data.optBoolean("allergens");
			personalQRcode = data.optBoolean("personalQRcode");
			hashCode = data.optString("hashCode");
			popupSurveyMonkey = data.optBoolean("popupSurveyMonkey");
			okCardRefills = data.optBoolean("okCardRefills");
			disabledOkCardRefillsMessage = data.optString("disabledOkCardRefillsMessage");
		}
		else
		{
			CartaOK = false;
			Allergeni = false;
			personalQRcode = false;
			hashCode = "";
			disabledOkCardRefillsMessage = "";
			popupSurveyMonkey = false;
			okCardRefills = false;
		}

	}

	public String getDisabledOkCardRefillsMessage() {
		return disabledOkCardRefillsMessage;
	}

	public String getHashCode() {
		return hashCode;
	}

	public boolean isAllergeni() {
		return Allergeni;
	}

	public boolean isCartaOK() {
		return CartaOK;
	}

	public boolean isOkCardRefills() {
		return okCardRefills;
	}

	public boolean isPersonalQRcode() {
		return personalQRcode;
	}

	public boolean isPopupSurveyMonkey() {
		return popupSurveyMonkey;
	}

	public void setDisabledOkCardRefillsMessage(String disabledOkCardRefillsMessage)
	{
		this.disabledOkCardRefillsMessage = disabledOkCardRefillsMessage;
	}

	public void setHashCode(String hashCode) {
		this.hashCode = hashCode;
	}

	public void setOkCardRefills(boolean okCardRefills) {
		this.okCardRefills = okCardRefills;
	}

	public void setPopupSurveyMonkey(boolean popupSurveyMonkey) {
		this.popupSurveyMonkey = popupSurveyMonkey;
	}
}
