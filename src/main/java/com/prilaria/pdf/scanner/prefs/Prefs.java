/*
 * Writes settings to the private "prefs" SharedPreferences file through App's context; apply saves
 * to disk in the background, so putBoolean returns at once.
 */
package com.prilaria.pdf.scanner.prefs;

import android.content.Context;

import com.prilaria.pdf.scanner.App;

/**
 * The app's settings, in one SharedPreferences file.
 */
public class Prefs {
    private static final Prefs INSTANCE = new Prefs();

    public static Prefs getInstance() {
        return INSTANCE;
    }

    public void putBoolean(String key, boolean value) {
        App.get().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
