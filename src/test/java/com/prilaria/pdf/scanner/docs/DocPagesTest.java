/*
 * Tests the page list of one document, opened from the main grid into DocChildrenActivity:
 * selecting and deleting pages, drag reordering, and the round trip through PreviewActivity for
 * preview, rename and delete. Before each test the store gets Trip with three pages, then Other
 * with one. Position 0 of either grid is the ad entry, so Trip sits at main position 1 and its
 * pages at positions 1 to 3. main and requested keep state between the helpers, so a test can look
 * back at the main grid or return the preview's result.
 */
package com.prilaria.pdf.scanner.docs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;

import com.phototopdf.camerascanner.R;
import com.prilaria.pdf.scanner.MainActivity;
import com.prilaria.pdf.scanner.TestDocs;
import com.prilaria.pdf.scanner.comom.AdDoc;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.ui.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocPagesTest {
    private Activity main;
    /**
     * The intent of the last preview request; returnResult needs it to deliver the preview's
     * result to the pages activity.
     */
    private Intent requested;

    @Before
    public void addDocuments() throws Exception {
        TestDocs.add("Trip", new int[]{10, 10}, new int[]{20, 20}, new int[]{30, 30});
        TestDocs.add("Other", new int[]{5, 5});
    }

    /**
     * Starts the app and taps its first document.
     */
    private ActivityController<DocChildrenActivity> open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDocs.item(grid(main), 1).performClick();
        // Under Robolectric the tap only records the intent it starts, so the pages activity is
        // built from that intent here.
        return Robolectric.buildActivity(DocChildrenActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.documents_data);
    }

    private static DocsFragment fragment(Activity activity) {
        return (DocsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static List<Long> pageIds(Activity activity) {
        List<Long> ids = new ArrayList<>();
        for (Doc doc : fragment(activity).getChildDocs()) {
            // Ad entries are dropped, so the ids follow page order only.
            if (!(doc instanceof AdDoc)) {
                ids.add(doc.getId());
            }
        }
        return ids;
    }

    /**
     * Taps the page at position and starts the preview it asks for, its intent sent through a parcel.
     */
    private ActivityController<PreviewActivity> preview(Activity pages, int position) {
        TestDocs.item(grid(pages), position).performClick();
        ShadowActivity.IntentForResult request = shadowOf(pages).getNextStartedActivityForResult();
        // The pages activity must start the preview for a result with request code 20.
        assertEquals(20, request.requestCode);
        requested = request.intent;
        // Passing the intent through a parcel checks that its extras, such as the Doc, survive
        // parcelling the way they would between processes.
        Parcel parcel = Parcel.obtain();
        request.intent.writeToParcel(parcel, 0);
        // Rewind first; otherwise createFromParcel would start reading at the end of what was
        // written.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(PreviewActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup();
    }

    private void returnResult(Activity pages, Activity preview) {
        // The preview must have finished itself before its result is delivered.
        assertTrue(preview.isFinishing());
        // receiveResult calls onActivityResult on the pages activity with the code and data the
        // preview set.
        shadowOf(pages).receiveResult(requested, shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
    }

    @Test
    public void openingADocumentShowsItsPagesTitledWithItsName() {
        Activity pages = open().get();
        assertEquals("Trip", pages.getTitle());
        // Three pages plus the ad entry.
        assertEquals(4, grid(pages).getAdapter().getItemCount());
        // Page rows are stored without a name, yet the first page reports the document's name.
        assertEquals("Trip", fragment(pages).getChildDocs().get(1).getName());
    }

    @Test
    public void selectedPagesAreDeletedAndBackLeavesSelectMode() {
        Activity pages = open().get();
        // Records listener calls in order, so the final assertion checks both the events and their
        // sequence.
        List<String> heard = new ArrayList<>();
        fragment(pages).addListener(new DocsFragment.DocsListener() {
            @Override
            public void onDocsUpdated(List<Doc> docs) {
                heard.add("docs " + docs.size());
            }

            @Override
            public void onSelectModeChanged(boolean selectMode) {
                heard.add("select " + selectMode);
            }
        });
        // A long press enters select mode without selecting; the tap that follows selects the
        // page, so the count reads 1.
        TestDocs.item(grid(pages), 1).performLongClick();
        TestDocs.item(grid(pages), 1).performClick();
        assertEquals("1", ((android.widget.TextView) pages.findViewById(R.id.docs_bottombar_count)).getText().toString());
        pages.findViewById(R.id.docs_bottombar_delete).performClick();
        // Confirms the delete dialog; idling lets the reload posted to the main thread reach the
        // adapter.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two pages plus the ad entry remain, and the listener hears a list of 2, which leaves out
        // the ad.
        assertEquals(3, grid(pages).getAdapter().getItemCount());

        // Select mode is then left twice more, once by the bottom bar's back button and once by
        // the system back key, which must not close the activity.
        TestDocs.item(grid(pages), 1).performLongClick();
        pages.findViewById(R.id.docs_bottombar_back).performClick();
        TestDocs.item(grid(pages), 1).performLongClick();
        pages.onBackPressed();
        assertFalse(pages.isFinishing());
        // After the delete, select mode ends before the updated list is reported.
        assertEquals(List.of("select true", "select false", "docs 2", "select true", "select false", "select true",
                "select false"), heard);
    }

    @Test
    public void draggedPagesKeepTheirNewOrderAndTheMainListDoesNotDrag() {
        Activity pages = open().get();
        RecyclerView grid = grid(pages);
        // Lays out the grid, so holders up to position 3 exist.
        TestDocs.item(grid, 3);
        // The ItemTouchHelper is the grid's second decoration, after the divider, and its callback
        // is read from its mCallback field.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(grid.getItemDecorationAt(1), "mCallback");
        List<Long> before = pageIds(pages);
        // The ad entry at position 0 cannot be dragged.
        assertEquals(0, drag.getMovementFlags(grid, grid.findViewHolderForAdapterPosition(0)));

        RecyclerView.ViewHolder last = grid.findViewHolderForAdapterPosition(3);
        // Moving the last page to position 1 turns [a, b, c] into [c, a, b]; clearView ends the
        // drag and must store that order.
        drag.onMove(grid, last, grid.findViewHolderForAdapterPosition(1));
        drag.clearView(grid, last);
        // A new activity from the same intent reloads from the store, which shows the new order
        // was saved.
        Activity again = Robolectric.buildActivity(DocChildrenActivity.class, pages.getIntent()).setup().get();
        assertEquals(List.of(before.get(2), before.get(0), before.get(1)), pageIds(again));

        RecyclerView mainGrid = grid(main);
        ItemTouchHelper.Callback mainDrag = ReflectionHelpers.getField(mainGrid.getItemDecorationAt(1), "mCallback");
        // The main list's callback is never put in child mode, so even a document entry gets no
        // flags.
        assertEquals(0, mainDrag.getMovementFlags(mainGrid, mainGrid.findViewHolderForAdapterPosition(1)));
    }

    @Test
    public void previewStartsAtTheTappedPageWithOrWithoutTheAdEntry() {
        Activity pages = open().get();
        // Position 3 is the third page, so the preview title ends with 3/3.
        assertTrue(preview(pages, 3).get().getTitle().toString().endsWith("3/3"));

        // With the ad closed, every page moves up one, so position 2 is now the third page and the
        // preview must still open at 3/3.
        TestDocs.item(grid(pages), 0).findViewById(R.id.ad_close).performClick();
        assertTrue(preview(pages, 2).get().getTitle().toString().endsWith("3/3"));
    }

    @Test
    public void closingTheAdOfADocumentWithoutPagesShowsTheEmptyBackground() throws Exception {
        // A document with no page rows, opened directly from its extra without going through the
        // main grid.
        Doc blank = new Doc(TestDocs.add("Blank"), "Blank", null, null);
        Activity pages = Robolectric.buildActivity(DocChildrenActivity.class, new Intent().putExtra("doc", blank)).setup().get();
        TestDocs.item(grid(pages), 0).findViewById(R.id.ad_close).performClick();
        // The ad was the only entry, so closing it empties the grid and the empty background
        // shows.
        assertEquals(View.VISIBLE, pages.findViewById(R.id.empty_bg_layout).getVisibility());
    }

    @Test
    public void renameInPreviewTitlesThePagesAndAnEmptyNameChangesNothing() {
        ActivityController<DocChildrenActivity> controller = open();
        Activity pages = controller.get();
        PreviewActivity preview = preview(pages, 1).get();
        // A name that is only a space counts as empty: nothing changes and the preview stays open.
        rename(preview, " ");
        assertFalse(preview.isFinishing());

        rename(preview, "Holiday");
        // A real name finishes the preview, and its result retitles the pages activity.
        returnResult(pages, preview);
        assertEquals("Holiday", pages.getTitle());
        // The title still reads the new name after pause and resume.
        controller.pause().resume();
        assertEquals("Holiday", pages.getTitle());
    }

    private static void rename(PreviewActivity preview, String name) {
        // Menu item 2 of the preview opens the rename dialog, whose custom view is the text field.
        shadowOf(preview).clickMenuItem(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteInPreviewRemovesThatPageAndReturnsToTheMainList() {
        ActivityController<DocChildrenActivity> controller = open();
        Activity pages = controller.get();
        List<Long> before = pageIds(pages);
        // Position 2 is the second page.
        PreviewActivity preview = preview(pages, 2).get();
        // Menu item 1 deletes the shown page and finishes the preview.
        shadowOf(preview).clickMenuItem(1);
        returnResult(pages, preview);
        // On that result the pages activity finishes too, returning to the main list.
        assertTrue(pages.isFinishing());

        Activity again = Robolectric.buildActivity(DocChildrenActivity.class, pages.getIntent()).setup().get();
        // The first and third pages remain, in their old order.
        assertEquals(List.of(before.get(0), before.get(2)), pageIds(again));
    }
}
