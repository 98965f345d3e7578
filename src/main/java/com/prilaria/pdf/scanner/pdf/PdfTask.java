/*
 * Makes one PDF in the cache's pdf folder on the executor thread and posts the result to the main
 * thread; cancel stops the creator and also drops a result already posted.
 */
package com.prilaria.pdf.scanner.pdf;

import android.os.Handler;
import android.os.Looper;

import com.prilaria.pdf.scanner.App;

import java.io.File;
import java.util.List;

/**
 * Makes one PDF, named fileName, in the cache's pdf folder; reports on the main thread unless
 * cancelled.
 */
public class PdfTask implements Runnable {
    private final List<String> paths;
    private final String fileName;
    private final PdfCreator.Callback callback;
    private final PdfCreator creator = new PdfCreator();
    private volatile boolean cancelled;

    public PdfTask(List<String> paths, String fileName, PdfCreator.Callback callback) {
        this.paths = paths;
        this.fileName = fileName;
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
        creator.cancel();
    }

    @Override
    public void run() {
        File file = new File(new File(App.get().getCacheDir(), "pdf"), fileName);
        // A task cancelled before it starts skips creation and counts as a failure.
        boolean success = !cancelled && creator.create(paths, file);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Checked again on the main thread, so a cancel that comes after creation still drops
            // the callback.
            if (!cancelled) {
                callback.onComplete(success, file.getPath());
            }
        });
    }
}
