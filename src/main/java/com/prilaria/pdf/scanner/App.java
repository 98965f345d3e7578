/*
 * Keeps the running Application in a static field so code without a Context can reach it through
 * get(), which returns null until onCreate has run.
 */
package com.prilaria.pdf.scanner;

import android.app.Application;
import android.content.Context;

/**
 * Gives the static helpers (prefs, vibration, paths) the application context.
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context get() {
        return instance;
    }
}
