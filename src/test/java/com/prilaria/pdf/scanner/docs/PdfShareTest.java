/*
 * Tests the PDF actions on a three-page document with a long name: menu item 1 writes a PDF into
 * the cache and opens it in a viewer, and menu item 2 sends it through the share sheet. The PDF is
 * built off the main thread behind a loading dialog, so started waits for the outgoing intent.
 * Further tests cover a missing page image, cancelling during the build, and the interstitial
 * counted after each action.
 */
package com.prilaria.pdf.scanner.docs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.phototopdf.camerascanner.R;
import com.prilaria.pdf.scanner.TestDocs;
import com.prilaria.pdf.scanner.comom.Doc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfShareTest {
    /**
     * Longer than 30 characters, so the viewer's file name is cut to its first 30 characters while
     * the share sheet keeps the full name.
     */
    private static final String NAME = "Quarterly statements for the Northwind account";
    private ActivityController<DocChildrenActivity> controller;
    private Activity pages;

    @Before
    public void openDocumentOfThreePages() throws Exception {
        // FileProvider keeps the first test's cache folder; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Three pages of different sizes, so each page's media box can be told apart.
        long id = TestDocs.add(NAME, new int[]{40, 60}, new int[]{60, 40}, new int[]{50, 50});
        Intent intent = new Intent().putExtra("doc", new Doc(id, NAME, null, null));
        controller = Robolectric.buildActivity(DocChildrenActivity.class, intent).setup();
        pages = controller.get();
    }

    private Intent started() throws InterruptedException {
        // Waits because the intent is started only after the background work reports back.
        TestDocs.waitFor(() -> shadowOf(pages).peekNextStartedActivity() != null);
        return shadowOf(pages).getNextStartedActivity();
    }

    private long interstitialsShown(String placement) {
        // Two pause-and-resume rounds: an interstitial shown again on a later resume would raise
        // the count to 2.
        controller.pause().resume();
        controller.pause().resume();
        // Counts the debug logs under the InterstitialAds tag that name this placement.
        return ShadowLog.getLogsForTag("InterstitialAds").stream().filter(log -> log.msg.equals("show " + placement))
                .count();
    }

    @Test
    public void pdfHasEveryPageInOrderAtItsSizeAndOpensInAViewer() throws Exception {
        shadowOf(pages).clickMenuItem(1);
        // The loading dialog is up while the PDF is built and is gone once the viewer starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent view = started();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The name is cut to 30 characters before .pdf is added.
        String fileName = NAME.substring(0, 30) + ".pdf";
        assertEquals(fileName, view.getData().getLastPathSegment());

        // The viewer's uri points at this file under cache/pdf.
        File pdf = new File(pages.getCacheDir(), "pdf/" + fileName);
        // ISO-8859-1 maps each byte to one char, so string offsets match the byte offsets in the
        // cross-reference table.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        List<String> boxes = new ArrayList<>();
        // Each page's MediaBox carries its pixel size, one point per pixel, in page order.
        Matcher box = Pattern.compile("/MediaBox \\[0 0 (\\d+) (\\d+)]").matcher(text);
        while (box.find()) {
            boxes.add(box.group(1) + "x" + box.group(2));
        }
        assertEquals(List.of("40x60", "60x40", "50x50"), boxes);
        // Every cross-reference entry points at its object.
        int xref = Integer.parseInt(text.substring(text.lastIndexOf("startxref") + 10).split("\n")[0]);
        String[] table = text.substring(xref).split("\n");
        // The subsection line: entries start at object 0 and there are 12 of them, object 0 plus
        // objects 1 to 11.
        assertEquals("0 12", table[1]);
        for (int i = 1; i < 12; i++) {
            assertTrue(text.startsWith(i + " 0 obj", Integer.parseInt(table[2 + i].substring(0, 10))));
        }
        // Exactly one interstitial is counted for this placement.
        assertEquals(1, interstitialsShown("16763_98033"));
    }

    @Test
    public void pageWithoutItsImageGivesTheErrorToast() throws Exception {
        // Deleting one page's image makes the build fail: the error toast shows and no viewer
        // starts.
        new File(pages.getFilesDir().listFiles((dir, name) -> name.endsWith(".jpg"))[0].getPath()).delete();
        shadowOf(pages).clickMenuItem(1);
        TestDocs.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(pages.getString(R.string.pdf_create_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pages).getNextStartedActivity());
    }

    @Test
    public void cancellingTheLoadingDialogStopsThePdf() throws Exception {
        // A page read from a pipe holds the started task until the dialog is cancelled.
        File page = pages.getFilesDir().listFiles((dir, name) -> name.endsWith(".jpg"))[0];
        byte[] jpeg = Files.readAllBytes(page.toPath());
        page.delete();
        // The fifo takes the image's name, so opening it to read blocks until something writes to
        // it.
        new ProcessBuilder("mkfifo", page.getPath()).start().waitFor();
        File pdf = new File(pages.getCacheDir(), "pdf/" + NAME.substring(0, 30) + ".pdf");
        shadowOf(pages).clickMenuItem(1);
        // The PDF file exists once the task has started writing, which is the point at which to
        // cancel.
        TestDocs.waitFor(pdf::exists);
        // Cancelling through the dialog runs its cancel listener.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(pages.getMainLooper()).idle();
        // Writing the real JPEG releases the blocked read, so the task can go on and find it was
        // cancelled.
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write(jpeg);
        }
        // Gives the task time to finish; after that there must be no viewer, no toast and no
        // leftover PDF.
        Thread.sleep(500);
        shadowOf(pages.getMainLooper()).idle();
        assertNull(shadowOf(pages).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(pdf.exists());
    }

    @Test
    public void shareOpensTheShareSheetWithThePdfAndOneInterstitialPerSheet() throws Exception {
        shadowOf(pages).clickMenuItem(2);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The shared file keeps the full document name.
        assertEquals(NAME + ".pdf", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // Exactly one interstitial is counted for the share placement.
        assertEquals(1, interstitialsShown("16763_12527"));
    }
}
