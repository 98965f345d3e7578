/*
 * Passes debug messages straight to Android's log under the caller's tag.
 */
package com.prilaria.pdf.scanner.util;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
