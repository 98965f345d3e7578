/*
 * Tests MainActivity's top-level grid: its entries and covers, the ad entry and its delayed
 * return, the fragment in child mode, edit-mode selection with check-all, and deleting documents
 * together with their pages and files. Each test builds its own controller; start takes it to
 * resumed, attaches a listener that records into heard, then pauses and resumes once more.
 */
package com.prilaria.pdf.scanner.docs;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.phototopdf.camerascanner.R;
import com.prilaria.pdf.scanner.MainActivity;
import com.prilaria.pdf.scanner.TestDocs;
import com.prilaria.pdf.scanner.comom.Doc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private final List<String> heard = new ArrayList<>();

    private Activity start() {
        Activity activity = controller.setup().get();
        fragment().addListener(new DocsMainFragment.DocsListener() {
            @Override
            public void onEditModeChanged(boolean editMode) {
                heard.add("edit " + editMode);
            }

            @Override
            public void onDocsChanged(List<Doc> docs) {
                heard.add("docs " + docs.size());
            }
        });
        // The listener is attached after setup, so this extra pause and resume is what makes the
        // fragment report its documents to it; that report is the first entry in heard.
        controller.pause().resume();
        return activity;
    }

    private DocsMainFragment fragment() {
        return (DocsMainFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private RecyclerView grid() {
        return controller.get().findViewById(R.id.documents_data);
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @After
    public void resetRx() {
        // Tests that replace the computation scheduler with a TestScheduler must not pass it on to
        // later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void gridShowsOneAdThenEachDocumentWithCoverAndName() throws Exception {
        TestDocs.add("Receipts", new int[]{40, 60}, new int[]{60, 40});
        TestDocs.add("Contract", new int[]{30, 30});
        start();
        fragment().loadAd();
        View first = TestDocs.item(grid(), 1);

        // One ad entry plus two documents.
        assertEquals(3, grid().getAdapter().getItemCount());
        // The ad comes first.
        assertEquals(DocsAdapter.TYPE_AD, grid().getAdapter().getItemViewType(0));
        assertEquals("Receipts", ((TextView) first.findViewById(R.id.doc_name)).getText().toString());
        ImageView cover = first.findViewById(R.id.doc_image);
        // The cover is the first page at its full 40 px width; an image this small is not
        // downsampled.
        assertEquals(40, cover.getDrawable().getIntrinsicWidth());
        assertTrue(grid().getItemDecorationAt(0) instanceof DocsGridDividerDecoration);
        // Three columns.
        assertEquals(3, ((android.support.v7.widget.GridLayoutManager) grid().getLayoutManager()).getSpanCount());
    }

    @Test
    public void closedAdLeavesTheEmptyBackgroundAndComesBackOneSecondLater() {
        TestScheduler clock = new TestScheduler();
        // Computation-scheduler timers now run on clock, so the one-second delay passes only when
        // the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Activity activity = start();
        View empty = activity.findViewById(R.id.empty_bg_layout);

        TestDocs.item(grid(), 0).findViewById(R.id.ad_close).performClick();
        // There are no documents, so the ad was the only entry and closing it empties the grid.
        assertEquals(0, grid().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // After one second on the test clock the ad returns; item idles the main looper so the
        // re-added entry reaches the adapter.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        TestDocs.item(grid(), 0);
        assertEquals(1, grid().getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void childModeTitlesItsPagesWithTheDocumentNameAndOpensNothing() throws Exception {
        // The Doc carries the document's row id, so the fragment loads its single page.
        Doc doc = new Doc(TestDocs.add("Receipts", new int[]{10, 10}), "Receipts", null, null);
        Activity activity = Robolectric.setupActivity(Activity.class);
        DocsMainFragment pages = new DocsMainFragment();
        Bundle args = new Bundle();
        // children set to true switches the fragment to the page list of doc.
        args.putBoolean("children", true);
        args.putParcelable("doc", doc);
        pages.setArguments(args);
        // The presenter is attached by hand because the fragment is added to a plain Activity
        // here.
        pages.setPresenter(new DocsPresenterImpl(activity, pages));
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, pages).commitNow();

        // Child mode titles the host activity with the document name.
        assertEquals("Receipts", activity.getTitle());
        assertEquals(1, activity.<RecyclerView>findViewById(R.id.documents_data).getAdapter().getItemCount());
        // Adding the fragment in child mode starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void editModeCountsSelectionAndLightsCheckAllUntilOneIsUnselected() throws Exception {
        // 120 documents push the selected count past its cap, so selecting all shows 99+ rather
        // than 120.
        for (int i = 0; i < 120; i++) {
            TestDocs.add("Doc " + i);
        }
        Activity activity = start();
        View checkAll = activity.findViewById(R.id.check_all);

        // A long press enters edit mode, vibrates and shows the bottom bar, but selects nothing,
        // so the count is 0.
        TestDocs.item(grid(), 1).performLongClick();
        assertTrue(fragment().isEditMode());
        assertTrue(shadowOf((android.os.Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.docs_bottombar).getVisibility());
        assertEquals("0", text(R.id.docs_parent_count));

        // Check all selects every document.
        checkAll.performClick();
        assertEquals("99+", text(R.id.docs_parent_count));
        assertTrue(checkAll.isSelected());

        // Unselecting one clears check all; selecting it again restores it, because all 120 are
        // selected once more.
        TestDocs.item(grid(), 1).performClick();
        assertFalse(checkAll.isSelected());
        TestDocs.item(grid(), 1).performClick();
        assertTrue(checkAll.isSelected());

        // Back leaves edit mode instead of closing the activity.
        activity.onBackPressed();
        assertFalse(fragment().isEditMode());
        assertEquals(View.GONE, activity.findViewById(R.id.docs_bottombar).getVisibility());
        assertFalse(activity.isFinishing());
        // Only one list report arrives, from start; entering and leaving edit mode reloads
        // nothing.
        assertEquals(List.of("docs 120", "edit true", "edit false"), heard);
    }

    @Test
    public void deleteAsksOnlyWithSelectionThenRemovesDocumentsPagesAndFiles() throws Exception {
        // Three documents with four page images in all.
        TestDocs.add("Keep", new int[]{10, 10});
        TestDocs.add("Old", new int[]{10, 10}, new int[]{20, 20});
        TestDocs.add("Older", new int[]{10, 10});
        Activity activity = start();

        TestDocs.item(grid(), 1).performLongClick();
        // The count view also triggers delete; with nothing selected it shows no dialog.
        activity.findViewById(R.id.docs_parent_count).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Old and Older, at positions 2 and 3, are selected.
        TestDocs.item(grid(), 2).performClick();
        TestDocs.item(grid(), 3).performClick();
        activity.findViewById(R.id.docs_parent_count).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper and lays out, so the reload after the delete reaches the grid.
        TestDocs.item(grid(), 0);

        assertEquals(2, grid().getAdapter().getItemCount());
        assertEquals("Keep", ((TextView) TestDocs.item(grid(), 1).findViewById(R.id.doc_name)).getText().toString());
        // Of the four JPEG files, the three belonging to Old and Older are deleted and only Keep's
        // remains.
        assertEquals(1, activity.getFilesDir().list((dir, name) -> name.endsWith(".jpg")).length);
        // Two rows are left: Keep and its page.
        assertEquals(2, DatabaseUtils.queryNumEntries(new DocsPresenterImpl(activity, null).getReadableDatabase(), "docs"));
        // Deleting ends edit mode.
        assertFalse(fragment().isEditMode());
    }
}
