/*
 * Converts dp to pixels with the system display density, rounded; 10 dp at density 3 gives 30.
 */
package com.prilaria.pdf.scanner.utils;

import android.content.res.Resources;

public class DensityUtils {
    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
