/*
 * Runs PDF tasks one after another on a single background thread, remembering the last one queued
 * so cancel can stop it, and turns cache files into content URIs for sharing or viewing.
 */
package com.prilaria.pdf.scanner.pdf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one PDF task at a time off the main thread, and hands finished PDFs to other apps.
 */
public class PdfManager {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static PdfTask running;

    public static synchronized void execute(PdfTask task) {
        // Only the latest task is remembered; an earlier one still queued or running can no longer
        // be reached by cancel.
        running = task;
        EXECUTOR.execute(task);
    }

    public static synchronized void cancel() {
        if (running != null) {
            running.cancel();
            running = null;
        }
    }

    /**
     * A content URI that other apps may read, for a file of the cache's pdf folder.
     */
    public static Uri getUri(Context context, String path) {
        // The authority must match a FileProvider declared for the app; FileProvider throws
        // IllegalArgumentException for a path outside its configured roots.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".files", new File(path));
    }

    public static void open(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(getUri(context, path), "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
