/*
 * Holds one active fidelity coupon record that Gson fills from JSON. Each field is bound by
 * @SerializedName to a key whose spelling and capitals differ from the Java name, and the class
 * has plain getters and setters and no logic of its own.
 */
package it.wiz.camst.app.Beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemCouponFidelityAttivo {

  @SerializedName("UID")
  @Expose
  private String uid;

  @SerializedName("urlcassa")
  @Expose
  private String urlcassa;

  @SerializedName("IDPromozione")
  @Expose
  private String iDPromozione;

  @SerializedName("CreaDT")
  @Expose
  private String creaDT;

  @SerializedName("Codice")
  @Expose
  private String codice;

  /**
   * Typed as Object, so Gson stores whatever the JSON holds: null, a String, a Double for a
   * number, or a map for a nested object. Callers must check the type before casting.
   */
  @SerializedName("ConsumatoDT")
  @Expose
  private Object consumatoDT;

  @SerializedName("Email")
  @Expose
  private String email;

  @SerializedName("Stato")
  @Expose
  private String stato;

  @SerializedName("IDPromozioneEmail")
  @Expose
  private String iDPromozioneEmail;

  public String getCodice() {
    return codice;
  }

  public Object getConsumatoDT() {
    return consumatoDT;
  }

  public String getCreaDT() {
    return creaDT;
  }

  public String getEmail() {
    return email;
  }

  public String getIDPromozione() {
    return iDPromozione;
  }

  public String getIDPromozioneEmail() {
    return iDPromozioneEmail;
  }

  public String getStato() {
    return stato;
  }

  public String getUid() {
    return uid;
  }

  public String getUrlcassa() {
    return urlcassa;
  }

  public void setCodice(String codice) {
    this.codice = codice;
  }

  public void setConsumatoDT(Object consumatoDT) {
    this.consumatoDT = consumatoDT;
  }

  public void setCreaDT(String creaDT) {
    this.creaDT = creaDT;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setIDPromozione(String iDPromozione) {
    this.iDPromozione = iDPromozione;
  }

  public void setIDPromozioneEmail(String iDPromozioneEmail) {
    this.iDPromozioneEmail = iDPromozioneEmail;
  }

  public void setStato(String stato) {
    this.stato = stato;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setUrlcassa(String urlcassa) {
    this.urlcassa = urlcassa;
  }

}
