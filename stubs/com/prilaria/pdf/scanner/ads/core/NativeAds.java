// Stand-in for the ad service's native ads: load delivers a placeholder Ad on the main thread and
// caches it per placement. Nothing is fetched.
package com.prilaria.pdf.scanner.ads.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class NativeAds {
    public interface Listener {
        void onAdLoaded(Ad ad);
    }

    private static final Map<String, Ad> CACHE = new HashMap<>();

    public static void load(Activity activity, String placementId, Listener listener) {
        Log.i("NativeAds", "load " + placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            Ad ad = new Ad(placementId);
            CACHE.put(placementId, ad);
            listener.onAdLoaded(ad);
        });
    }

    public static Ad getCached(String placementId) {
        return CACHE.get(placementId);
    }
}
