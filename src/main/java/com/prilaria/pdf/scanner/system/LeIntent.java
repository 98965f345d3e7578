/*
 * An Intent aimed at a class of this app, built just like new Intent(context, cls).
 */
package com.prilaria.pdf.scanner.system;

import android.content.Context;
import android.content.Intent;

public class LeIntent extends Intent {
    public LeIntent(Context context, Class<?> cls) {
        super(context, cls);
    }
}
