/*
 * Gives a 50 millisecond vibration through the application's system service, and silently skips it
 * when no vibrator service is returned.
 */
package com.prilaria.pdf.scanner.util;

import android.content.Context;
import android.os.Vibrator;

import com.prilaria.pdf.scanner.App;

public class VibrateUtil {
    public static void vibrate() {
        Vibrator vibrator = (Vibrator) App.get().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(50);
        }
    }
}
