/*
 * Wraps one optional section of the app parameters; the null check spares callers from testing the
 * section before building it.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

/**
 * The "specialMenu" section of the app parameters. Built from a null object too, giving no image.
 */
public class SpecialMenu {

    private String image;

    public SpecialMenu(JSONObject obj) {
        image = obj != null ? obj.optString("image") : "";
    }

    /**
     * Header image of the special-menu screen; "" keeps the layout's own.
     */
    public String getImage() {
        return image;
    }
}
