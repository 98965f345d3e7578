// Stand-in for the analytics service: events are logged, nothing is sent.
package com.prilaria.pdf.scanner.analytics;

import android.util.Log;

public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name) {
        Log.i("Analytics", name);
    }

    public void logEvent(String name, PageRecord record) {
        Log.i("Analytics", name + " " + record);
    }
}
