/*
 * Holds an app's package name, version code and mandatory flag read from a JSON object; missing
 * keys give an empty string or false.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class AppBean
{
	private String packageName;
	private String versionCode;
	private boolean obbligatorio;

	public AppBean(JSONObject obj)
	{
		packageName = obj.optString("packageName");
		// Kept as text; optString turns a numeric JSON value such as 12 into "12".
		versionCode = obj.optString("versionCode");
		obbligatorio = obj.optBoolean("obbligatorio");
	}


	public String getPackageName()
	{
		return packageName;
	}

	public String getVersionCode()
	{
		return versionCode;
	}

	public boolean isObbligatorio()
	{
		return obbligatorio;
	}
}
