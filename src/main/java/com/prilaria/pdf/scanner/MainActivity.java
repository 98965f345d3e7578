/*
 * Hosts the top-level document grid: the fragment is added, then given its presenter and asked to
 * load its ad, and Back first leaves the grid's edit mode and only then closes the activity.
 */
package com.prilaria.pdf.scanner;

import android.app.Activity;
import android.os.Bundle;

import com.prilaria.pdf.scanner.docs.DocsMainFragment;
import com.prilaria.pdf.scanner.docs.DocsPresenterImpl;

/**
 * Launcher: hosts the top-level document grid.
 */
public class MainActivity extends Activity {
    private DocsMainFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new DocsMainFragment();
        // commitNow runs the transaction at once, so the fragment is already attached when
        // setPresenter and loadAd are called below.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        fragment.setPresenter(new DocsPresenterImpl(this, fragment));
        fragment.loadAd();
    }

    @Override
    public void onBackPressed() {
        if (fragment.isEditMode()) {
            fragment.setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }
}
