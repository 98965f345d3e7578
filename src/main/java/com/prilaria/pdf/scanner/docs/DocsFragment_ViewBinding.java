/*
 * Wires DocsFragment's view fields to views found by id, and routes taps on the back and delete
 * buttons to the fragment's click methods through debouncing listeners. The findRequired calls
 * throw if a view is missing. unbind nulls the fields and listeners, and a second call throws.
 */
package com.prilaria.pdf.scanner.docs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.phototopdf.camerascanner.R;

public class DocsFragment_ViewBinding implements Unbinder {
  private DocsFragment target;

  private View viewBottomBack;

  private View viewBottomDelete;

  public DocsFragment_ViewBinding(final DocsFragment target, View source) {
    this.target = target;

    target.mDataView = Utils.findRequiredViewAsType(source, R.id.documents_data, "field 'mDataView'", RecyclerView.class);
    target.mBottomBarView = Utils.findRequiredView(source, R.id.docs_bottombar, "field 'mBottomBarView'");
    target.mCountView = Utils.findRequiredViewAsType(source, R.id.docs_bottombar_count, "field 'mCountView'", TextView.class);
    target.mEmptyBgView = Utils.findRequiredView(source, R.id.empty_bg_layout, "field 'mEmptyBgView'");
    View view;
    // The back button is both the mBackView field and the clickBottomBack target, so it is found
    // once and then cast.
    view = Utils.findRequiredView(source, R.id.docs_bottombar_back, "field 'mBackView' and method 'clickBottomBack'");
    target.mBackView = Utils.castView(view, R.id.docs_bottombar_back, "field 'mBackView'", ImageView.class);
    viewBottomBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBottomBack();
      }
    });
    // The delete button has no field; it is kept here only so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.docs_bottombar_delete, "method 'clickBottomDelete'");
    viewBottomDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBottomDelete();
      }
    });
  }

  @Override
  public void unbind() {
    DocsFragment target = this.target;
    // Clearing target first makes any later unbind call fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDataView = null;
    target.mBottomBarView = null;
    target.mCountView = null;
    target.mEmptyBgView = null;
    target.mBackView = null;

    // Removing the listeners stops stray taps from reaching a fragment whose fields are already
    // null.
    viewBottomBack.setOnClickListener(null);
    viewBottomBack = null;
    viewBottomDelete.setOnClickListener(null);
    viewBottomDelete = null;
  }
}
