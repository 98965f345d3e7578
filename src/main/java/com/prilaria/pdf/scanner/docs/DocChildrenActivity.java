/*
 * Shows the pages of the Doc passed as the "doc" extra, in a DocsFragment given the "children"
 * flag, with PDF and Share actions in the action bar. The activity listens to the fragment so both
 * actions hide while pages are being selected, and Back first leaves select mode before closing.
 */
package com.prilaria.pdf.scanner.docs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.prilaria.pdf.scanner.comom.Doc;
import com.phototopdf.camerascanner.R;

import java.util.List;

/**
 * The pages of one document ("doc" extra), titled with its name; the action bar makes a PDF of
 * them or shares one.
 */
public class DocChildrenActivity extends Activity implements DocsFragment.DocsListener {
    private static final int MENU_PDF = 1;
    private static final int MENU_SHARE = 2;
    private DocsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Doc doc = getIntent().getParcelableExtra("doc");
        setTitle(doc.getName());
        Bundle args = new Bundle();
        args.putBoolean("children", true);
        args.putParcelable("doc", doc);
        fragment = new DocsFragment();
        fragment.setArguments(args);
        // commitNow attaches the fragment immediately, so the presenter, the listener and the ad
        // load below all reach a fragment that is already added.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        fragment.setPresenter(new DocsPresenterImpl(this, fragment));
        fragment.addListener(this);
        fragment.loadAd();
    }

    public void updateName(String name) {
        setTitle(name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_PDF, 0, R.string.pdf).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, MENU_SHARE, 0, R.string.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items are in group 0, so they disappear together while select mode is on.
        menu.setGroupVisible(0, !fragment.isSelectMode());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_PDF) {
            fragment.shareAsPdf();
            return true;
        }
        if (item.getItemId() == MENU_SHARE) {
            fragment.shareDocs();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing to do here: the title comes from the document, not from its pages.
     */
    @Override
    public void onDocsUpdated(List<Doc> docs) {
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // Makes the system call onPrepareOptionsMenu again, so the items follow the new select
        // mode.
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        if (fragment.isSelectMode()) {
            fragment.setSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }
}
