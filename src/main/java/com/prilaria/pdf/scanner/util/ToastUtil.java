/*
 * Shows a short toast from a string resource, and does nothing when the activity is null.
 */
package com.prilaria.pdf.scanner.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Activity activity, int textId) {
        if (activity != null) {
            Toast.makeText(activity, textId, Toast.LENGTH_SHORT).show();
        }
    }
}
