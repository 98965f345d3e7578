/*
 * Wraps AlertDialog.Builder. The setters collect the message, button text, optional text field and
 * listener, and show builds a new dialog from whatever was set, so every setter must be called
 * before show.
 */
package com.prilaria.pdf.scanner.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

/**
 * A confirm dialog: a message, a confirm button and cancel; with setInput, a text field whose text
 * onConfirm receives (null without one).
 */
public class LeDialog {
    public interface Listener {
        void onConfirm(String inputText);

        void onCancel();
    }

    private final Context context;
    private int message;
    private int confirmText = android.R.string.ok;
    private EditText input;
    private Listener listener;

    public LeDialog(Context context) {
        this.context = context;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setConfirmText(int confirmText) {
        this.confirmText = confirmText;
    }

    /**
     * The field is created here with this dialog's context; calling this again replaces the
     * earlier field and its text.
     */
    public void setInput(String text) {
        input = new EditText(context);
        input.setSingleLine();
        input.setText(text);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(confirmText, (dialog, which) -> {
                    // Confirm calls only onConfirm; onCancel is not called on this path.
                    if (listener != null) {
                        listener.onConfirm(input == null ? null : input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
