/*
 * Queues a PDF of the given image paths through PdfManager and, once it is made, opens the system
 * share sheet for it; if making it fails, a toast tells the user. The callback runs after either
 * outcome, on the main thread, and not at all if the task is cancelled.
 */
package com.prilaria.pdf.scanner.docs;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.prilaria.pdf.scanner.pdf.PdfManager;
import com.prilaria.pdf.scanner.pdf.PdfTask;
import com.phototopdf.camerascanner.R;

import java.util.List;

/**
 * Makes a PDF of the given images and offers it in the system share sheet.
 */
public class PdfShareHelper {
    public interface Callback {
        /**
         * True when the share sheet opened; false when the PDF could not be made.
         */
        void onShare(boolean opened);
    }

    private final Context context;
    private final Callback callback;

    public PdfShareHelper(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void share(List<String> paths, String name) {
        PdfManager.execute(new PdfTask(paths, name + ".pdf", (success, path) -> {
            if (success) {
                Intent send = new Intent(Intent.ACTION_SEND)
                        .setType("application/pdf")
                        .putExtra(Intent.EXTRA_STREAM, PdfManager.getUri(context, path))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(send, null));
            } else {
                Toast.makeText(context, R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
            }
            callback.onShare(success);
        }));
    }
}
