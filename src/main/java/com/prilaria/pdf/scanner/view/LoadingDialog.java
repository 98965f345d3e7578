/*
 * Holds at most one ProgressDialog: show dismisses any earlier one before building a new one, and
 * dismiss can be called any number of times.
 */
package com.prilaria.pdf.scanner.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.phototopdf.camerascanner.R;

/**
 * A spinner with a message (text 0 shows "Loading…"); when cancelable, back or a tap outside
 * cancels it and calls the cancel listener.
 */
public class LoadingDialog {
    private final Context context;
    private final boolean cancelable;
    private ProgressDialog dialog;

    public LoadingDialog(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    public void show(int text, DialogInterface.OnCancelListener cancelListener) {
        // Keeps two spinners from stacking when show is called again before dismiss.
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getText(text == 0 ? R.string.loading : text));
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog had already closed, so a later dismiss does nothing.
        dialog = null;
    }
}
