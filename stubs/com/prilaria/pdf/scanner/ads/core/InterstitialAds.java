// Stand-in for the ad service's interstitials: each call is logged, nothing is shown.
package com.prilaria.pdf.scanner.ads.core;

import android.content.Context;
import android.util.Log;

public class InterstitialAds {
    private static final String TAG = "InterstitialAds";

    public static void preload(Context context, String placementId) {
        Log.i(TAG, "preload " + placementId);
    }

    public static void show(Context context, String placementId) {
        Log.i(TAG, "show " + placementId);
    }

    public static void release(String placementId) {
        Log.i(TAG, "release " + placementId);
    }
}
