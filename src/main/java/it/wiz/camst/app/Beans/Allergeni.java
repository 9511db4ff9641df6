/*
 * Builds an allergen entry from JSON that accepts either of two key sets: name or label, image or
 * value, plus an id.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class Allergeni
{
	private String name;
	private String id;
	private String image;

	public Allergeni(JSONObject data)
	{
		name = data.optString("name");

		// An empty "name" means the key is absent or blank, so "label" is tried; with neither, the
		// name stays empty, never null.
		if (name.equals(""))
		{
			name = data.optString("label");
		}

		image = data.optString("image");

		if (image.equals(""))
		{
			image = data.optString("value");
		}

		id = data.optString("id");
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}
}
