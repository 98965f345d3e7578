/*
 * Shows pages from PreviewOptions in a ViewPager, starting at the tapped one, with the page's name
 * and number as title. The options' list and position count the grid's ad entry, so both are
 * adjusted before the pager is built. Delete and Rename go through a DocsPresenterImpl that uses
 * this activity as its view, and each ends by setting RESULT_OK with an extra and finishing.
 */
package com.prilaria.pdf.scanner.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilaria.pdf.scanner.comom.AdDoc;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.docs.DocsContract;
import com.prilaria.pdf.scanner.docs.DocsPresenterImpl;
import com.prilaria.pdf.scanner.preview.PreviewOptions;
import com.prilaria.pdf.scanner.util.DocUtil;
import com.prilaria.pdf.scanner.view.LeDialog;
import com.phototopdf.camerascanner.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages of a document, one at a time (swipe for the others), from the tapped one. Delete and Rename
 * finish with RESULT_OK and "pre_delete_doc" or "new_name".
 */
public class PreviewActivity extends Activity implements DocsContract.DocsView {
    private static final int MENU_DELETE = 1;
    private static final int MENU_RENAME = 2;
    private final List<Doc> pages = new ArrayList<>();
    private DocsPresenterImpl store;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreviewOptions options = getIntent().getParcelableExtra("TO_PREVIEW_OPTIONS");
        // The position counts the grid's ad entry, which is no page.
        int position = options.getPosition();
        List<Doc> docs = options.getDocs();
        // Each ad entry before the tapped position shifts it down by one: for [A, ad, B, C] with
        // position 3, pages is [A, B, C] and the pager opens at 2, still C.
        for (int i = 0; i < docs.size(); i++) {
            if (!(docs.get(i) instanceof AdDoc)) {
                pages.add(docs.get(i));
            } else if (i < options.getPosition()) {
                position--;
            }
        }
        store = new DocsPresenterImpl(this, this);
        pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PreviewActivity.this);
                // A page is decoded only when the pager builds its view; destroyItem removes that
                // view again.
                image.setImageBitmap(DocUtil.decode(DocUtil.getPath(pages.get(position)), 1080));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle();
            }
        });
        // false skips the scroll animation; showTitle below sets the first title.
        pager.setCurrentItem(position, false);
        setContentView(pager);
        showTitle();
    }

    private Doc currentPage() {
        return pages.get(pager.getCurrentItem());
    }

    private void showTitle() {
        // Name, two spaces and a 1-based count: the second of five pages of Receipts reads
        // "Receipts  2/5".
        setTitle(currentPage().getName() + "  " + (pager.getCurrentItem() + 1) + "/" + pages.size());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_DELETE, 0, R.string.delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, MENU_RENAME, 0, R.string.rename).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DELETE) {
            // The presenter calls onDocsDeleted before returning, which sets the result and
            // finishes.
            store.deleteDocs(true, Collections.singletonList(currentPage()));
            return true;
        }
        if (item.getItemId() == MENU_RENAME) {
            // Renames the document, not the page: a page's parentDoc is its document, whose id
            // picks the row that gets the new name.
            rename(currentPage().getParentDoc());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void rename(Doc doc) {
        LeDialog dialog = new LeDialog(this);
        dialog.setMessage(R.string.rename);
        dialog.setConfirmText(R.string.rename);
        dialog.setInput(doc.getName());
        dialog.setListener(new LeDialog.Listener() {
            @Override
            public void onConfirm(String inputText) {
                // Whitespace is trimmed and a blank result is ignored: no rename, no result, and
                // the activity stays.
                String name = inputText.trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                store.rename(doc, name);
                // The trimmed name goes back as new_name, the same text written to the row.
                setResult(RESULT_OK, new Intent().putExtra("new_name", name));
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Nothing to keep: this activity calls its own DocsPresenterImpl directly.
     */
    @Override
    public void setPresenter(DocsContract.DocsPresenter presenter) {
    }

    @Override
    public void showDocs(List<Doc> docs) {
    }

    @Override
    public void onDocsDeleted(List<Doc> docs) {
        // Only a flag goes back, not which page was deleted.
        setResult(RESULT_OK, new Intent().putExtra("pre_delete_doc", true));
        finish();
    }
}
