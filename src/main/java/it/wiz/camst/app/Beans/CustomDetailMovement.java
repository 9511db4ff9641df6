/*
 * Carries one line of a movement detail (amount, item description and quantity) as strings given
 * by the caller, so no parsing, number formatting or validation takes place here.
 */
package it.wiz.camst.app.Beans;

public class CustomDetailMovement
{
	private String Importo;
	private String itemdescr;
	private String qty;

	public CustomDetailMovement(String importo, String itemdescr, String qty) {
		Importo = importo;
		this.itemdescr = itemdescr;
		this.qty = qty;
	}

	public String getImporto() {
		return Importo;
	}

	public String getItemdescr() {
		return itemdescr;
	}

	public String getQty() {
		return qty;
	}

	public void setImporto(String importo) {
		Importo = importo;
	}

	public void setItemdescr(String itemdescr) {
		this.itemdescr = itemdescr;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}
}
