/*
 * Wraps a private SharedPreferences file named at construction. Writes use apply(), so a new value
 * is readable at once and reaches disk in the background.
 */
package it.wiz.camst.app.Engine;

import android.content.Context;
import android.content.SharedPreferences;

import it.wiz.camst.utils.Engine;

/**
 * The app's preferences, kept in one SharedPreferences file per brand.
 */
public class PreferenceManager {

    private final SharedPreferences preferences;

    public PreferenceManager(String name) {
        // Engine.getContext() must already be available when an instance is created.
        preferences = Engine.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * A null value removes the key, which is how logout clears the stored user.
     */
    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
